/*
 * Modal dialog that collects JSON in an embedded editor and turns it into a Go type spec. The
 * editor starts with the clipboard text only when that text looks like a JSON object or array and
 * parses cleanly; otherwise it starts empty. On OK, doValidate requires error-free JSON with
 * exactly one top-level value, runs GoJsonTypeGenerator, parses its output as a Go file and keeps
 * the first type. Subclasses can then reject that type through validateGeneratedType. doOKAction
 * regenerates the type and closes the dialog, and any edit to the JSON clears the shown error and
 * re-enables OK. The editor is created in the constructor and released in dispose.
 */
package com.selradex.intentions;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.json.JsonLanguage;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.datatransfer.DataFlavor;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoGenerateTypeFromJsonDialog extends DialogWrapper {
  private final Project myProject;
  /**
   * Passed to every GoJsonTypeGenerator this dialog creates; it may be null.
   */
  private final PsiElement myContext;
  private final JPanel myPanel;
  private final EditorEx myEditor;
  /**
   * Written during validation and OK, and read by callers through getGeneratedType after the
   * dialog closes.
   */
  private volatile GoTypeSpec myGeneratedType;

  public GoGenerateTypeFromJsonDialog(@NotNull Project project, @Nullable PsiElement context) {
    // Passing false means the dialog cannot act as a parent for other dialogs, and PROJECT
    // modality blocks only this project's windows.
    super(project, false, IdeModalityType.PROJECT);
    myProject = project;
    myContext = context;

    String text = getJsonText(project);
    // An in-memory JSON PSI file supplies the document, so the editor gets JSON support and
    // doValidate can read parse errors from the same PSI.
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("data.json", JsonLanguage.INSTANCE, text);
    Document document = Objects.requireNonNull(PsiDocumentManager.getInstance(project).getDocument(file));
    myEditor = (EditorEx)EditorFactory.getInstance().createEditor(document, project);
    myEditor.getCaretModel().moveToOffset(0);
    myEditor.getScrollingModel().scrollToCaret(ScrollType.MAKE_VISIBLE);

    // After a failed validation shows an error and disables OK, any edit restores OK so the user
    // can retry.
    document.addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(@NotNull DocumentEvent event) {
        setErrorText(null);
        setOKActionEnabled(true);
      }
    });

    myPanel = new JPanel(new BorderLayout());
    myPanel.setPreferredSize(JBUI.size(600, 400));
    myPanel.add(new JLabel(GoBundle.message("go.generate.type.from.json.dialog.json.label")), BorderLayout.NORTH);
    myPanel.add(myEditor.getComponent(), BorderLayout.CENTER);
    myEditor.getComponent().setBorder(JBUI.Borders.empty(4, 0));

    setTitle(GoBundle.message("go.generate.type.from.json.dialog.title"));
    init();
  }

  @Override
  protected void dispose() {
    // Editors from EditorFactory must be released explicitly, so this happens before the base
    // dispose.
    EditorFactory.getInstance().releaseEditor(myEditor);
    super.dispose();
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myEditor.getContentComponent();
  }

  @Nullable
  @Override
  protected JComponent createCenterPanel() {
    return myPanel;
  }

  @Override
  protected void createDefaultActions() {
    super.createDefaultActions();
    myOKAction.putValue(Action.NAME, GoBundle.message("go.generate.type.from.json.dialog.ok.label"));
  }

  @Override
  protected void doOKAction() {
    // Regenerates the type from the editor's JSON, which has already passed doValidate()
    JsonFile psiFile = Objects.requireNonNull((JsonFile)PsiDocumentManager.getInstance(myProject).getPsiFile(myEditor.getDocument()));
    // getOnlyItem yields null unless there is exactly one top-level value, a condition doValidate
    // has already checked.
    JsonValue value = Objects.requireNonNull(ContainerUtil.getOnlyItem(psiFile.getAllTopLevelValues()));

    GoJsonTypeGenerator generator = new GoJsonTypeGenerator(myContext);
    String text = generator.generate(value);
    GoFile file = GoElementFactory.createFileFromText(myProject, text);
    // Replaces the type built during validation with a freshly generated one, which is what
    // getGeneratedType returns after OK.
    myGeneratedType = ContainerUtil.getFirstItem(file.getTypes());
    close(DialogWrapper.OK_EXIT_CODE);
  }

  @Override
  protected boolean continuousValidation() {
    // Validation runs only when OK is pressed, not on every keystroke.
    return false;
  }

  @Nullable
  @Override
  protected ValidationInfo doValidate() {
    JsonFile psiFile = ObjectUtils.tryCast(PsiDocumentManager.getInstance(myProject).getPsiFile(myEditor.getDocument()), JsonFile.class);
    // Any parse error anywhere in the file rejects the input.
    if (psiFile == null || PsiTreeUtil.findChildOfType(psiFile, PsiErrorElement.class) != null) {
      return new ValidationInfo(GoBundle.message("go.generate.type.from.json.error.invalid.json"));
    }

    // Empty text gives zero top-level values and "{} {}" gives two, and both yield null here.
    JsonValue value = ContainerUtil.getOnlyItem(psiFile.getAllTopLevelValues());
    if (value == null) {
      return new ValidationInfo(GoBundle.message("go.generate.type.from.json.error.no.top.value"));
    }

    GoJsonTypeGenerator generator = new GoJsonTypeGenerator(myContext);
    String text = generator.generate(value);
    GoFile file = GoElementFactory.createFileFromText(myProject, text);
    // The type is stored before the subclass check. requireNonNull means generator output without
    // any type spec throws rather than returning a validation message.
    myGeneratedType = Objects.requireNonNull(ContainerUtil.getFirstItem(file.getTypes()));

    String error = validateGeneratedType(myGeneratedType);
    if (error != null) {
      return new ValidationInfo(error);
    }

    return null;
  }

  @Nullable
  public GoTypeSpec getGeneratedType() {
    return myGeneratedType;
  }

  /**
   * @param type the generated type, never {@code null}
   * @return an error message if type is not acceptable
   */
  @Nullable
  @Nls(capitalization = Nls.Capitalization.Sentence)
  protected String validateGeneratedType(@NotNull GoTypeSpec type) {
    // The base dialog accepts every generated type.
    return null;
  }

  @NotNull
  private static String getJsonText(@NotNull Project project) {
    // The clipboard may hold no string content at all, and StringUtil.isEmpty treats null as
    // empty.
    String clipboard = (String)CopyPasteManager.getInstance().getContents(DataFlavor.stringFlavor);
    if (StringUtil.isEmpty(clipboard)) return "";
    // Only a cheap shape test: "[1,2]" and "{...}" pass, while a leading space or bare scalar like
    // "42" falls through to an empty editor.
    if (clipboard.startsWith("[") && clipboard.endsWith("]") ||
              clipboard.startsWith("{") && clipboard.endsWith("}")) {
      try {
        PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("clipboard.json", JsonLanguage.INSTANCE, clipboard);
        // Bracketed text that still fails to parse, or any exception while parsing, also results
        // in an empty editor.
        if (file == null || PsiTreeUtil.findChildOfType(file, PsiErrorElement.class) != null) return "";
      }
      catch (Exception e) {
        return "";
      }
      return clipboard;
    }
    return "";
  }
}
