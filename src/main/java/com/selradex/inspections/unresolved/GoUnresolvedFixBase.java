package com.selradex.inspections.unresolved;

import com.selradex.formatter.GoFormatterUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.util.GoUtil;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateEditingAdapter;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.TemplateSettings;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the missing declaration of an unresolved name from a live template: finds where it goes
 * (the anchor), places the caret there and starts the template with the name (and what subclasses
 * add) filled in.
 *
 * @param <T> the kind of anchor
 */
public abstract class GoUnresolvedFixBase<T extends PsiElement> extends LocalQuickFixAndIntentionActionOnPsiElement {
  /** The template variable that receives the unresolved name. */
  protected static final String NAME = "NAME";

  @NotNull private final String myName;
  @NotNull private final String myWhat;
  @NotNull private final String myTemplateId;

  protected GoUnresolvedFixBase(@NotNull PsiElement element, @NotNull String name, @Nls @NotNull String what, @NotNull String templateId) {
    super(element);
    myName = name;
    myWhat = what;
    myTemplateId = templateId;
  }

  @NotNull
  @Override
  public String getText() {
    return GoBundle.message("go.fix.create.text", myWhat, myName);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.create.name", myWhat);
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Override
  public boolean isAvailable(@NotNull Project project,
                             @NotNull PsiFile file,
                             @NotNull PsiElement startElement,
                             @NotNull PsiElement endElement) {
    // Declarations go only into the project's own files, never into the SDK's or a library's.
    T anchor = findAnchor(startElement);
    return anchor != null && GoUtil.isInProject(anchor.getContainingFile());
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    // A live template needs an editor to run in.
    if (editor == null) return;
    T anchor = findAnchor(startElement);
    TemplateImpl source = TemplateSettings.getInstance().getTemplateById(myTemplateId);
    if (anchor == null || source == null) return;
    // The declaration is made in the anchor's file, in an editor opened on it when it is another file.
    PsiFile targetFile = anchor.getContainingFile();
    Editor targetEditor = targetFile.equals(file) ? editor
                          : FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, targetFile.getVirtualFile()), true);
    if (targetEditor == null) return;
    // The element that holds the name, whose place tells what is expected of the new declaration.
    Map<String, String> parameters = getTemplateParameters(targetFile, startElement.getParent());
    SmartPsiElementPointer<T> anchorPointer = SmartPointerManager.getInstance(project).createSmartPsiElementPointer(anchor);
    if (!prepareEditor(targetEditor, anchor)) return;
    Template template = fillIn(source, parameters);
    TemplateManager.getInstance(project).startTemplate(targetEditor, template, new TemplateEditingAdapter() {
      @Override
      public void templateFinished(@NotNull Template finished, boolean brokenOff) {
        T newAnchor = anchorPointer.getElement();
        PsiElement toReformat = newAnchor != null ? getElementToReformat(newAnchor) : null;
        if (toReformat != null) {
          PsiDocumentManager.getInstance(project).commitDocument(targetEditor.getDocument());
          GoFormatterUtil.reformat(toReformat);
        }
      }
    });
  }

  /**
   * Where the new declaration goes, or null when it can't be created for the reference.
   */
  @Nullable
  protected abstract T findAnchor(@NotNull PsiElement reference);

  /**
   * Places the caret where the template is to be inserted; false cancels the fix. By default the
   * template goes on a line of its own before the anchor.
   */
  protected boolean prepareEditor(@NotNull Editor editor, @NotNull T anchor) {
    int offset = anchor.getTextRange().getStartOffset();
    editor.getDocument().insertString(offset, "\n\n");
    editor.getCaretModel().moveToOffset(offset);
    PsiDocumentManager.getInstance(anchor.getProject()).commitDocument(editor.getDocument());
    return true;
  }

  /**
   * Values of template variables, by name; the unresolved name is given as NAME.
   */
  @NotNull
  protected Map<String, String> getTemplateParameters(@NotNull PsiFile targetFile, @NotNull PsiElement reference) {
    Map<String, String> result = new HashMap<>();
    result.put(NAME, myName);
    return result;
  }

  /**
   * The element to reformat once the template is finished; null for none.
   */
  @Nullable
  protected PsiElement getElementToReformat(@NotNull T anchor) {
    return null;
  }

  /**
   * A copy of the template in which the variables given a value are plain text; the expressions
   * of the others read those values as the variables' own.
   */
  @NotNull
  private static Template fillIn(@NotNull TemplateImpl source, @NotNull Map<String, String> parameters) {
    TemplateImpl result = new TemplateImpl(source.getKey(), source.getGroupName());
    parameters.forEach((name, value) -> {
      String constant = '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
      if (source.getVariable(name) != null) result.addVariable(name, constant, constant, false);
    });
    for (Template.Segment segment : source.getSegments()) {
      String variableName = segment.getVariableName();
      if (variableName == null) {
        result.addTextSegment(String.valueOf(segment.getText()));
      }
      else if (parameters.containsKey(variableName)) {
        result.addTextSegment(parameters.get(variableName));
      }
      else if (Template.END.equals(variableName)) {
        result.addEndVariable();
      }
      else if (result.getVariable(variableName) == null && source.getVariable(variableName) != null) {
        Template.Variable variable = source.getVariable(variableName);
        result.addVariable(variableName, variable.getExpression(), variable.getDefaultValueExpression(), variable.isAlwaysStopAt());
      }
      else {
        result.addVariableSegment(variableName);
      }
    }
    result.setToReformat(source.isToReformat());
    result.setToIndent(source.isToIndent());
    return result;
  }
}
