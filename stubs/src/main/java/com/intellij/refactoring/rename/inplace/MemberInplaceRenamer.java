// Stand-in for the host: renames a member by editing its name in place in the editor.
package com.intellij.refactoring.rename.inplace;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateEditingAdapter;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.TemplateState;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.refactoring.NamesValidator;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.rename.RenameProcessor;
import com.intellij.refactoring.util.CommonRefactoringUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The name and the references in the editor's file that {@link #acceptReference} takes are edited together as a
 * template; when it ends, the occurrences get their old name back and the processor of
 * {@link #createRenameProcessor} renames the element to the typed name, so references in other files follow and
 * conflicts are shown as the rename dialog shows them. A name that the language's names validator does not take is
 * shown as an error, as the dialog shows it. Without a screen the template ends at once with its first name.
 */
public class MemberInplaceRenamer {
  private static final LanguageExtension<NamesValidator> VALIDATORS = new LanguageExtension<>("com.intellij.lang.namesValidator");
  private static final String NAME = "NAME";

  protected final PsiNamedElement myElementToRename;
  protected final PsiElement mySubstituted;
  protected final Editor myEditor;

  public MemberInplaceRenamer(@NotNull PsiNamedElement elementToRename, @Nullable PsiElement substituted, @NotNull Editor editor) {
    myElementToRename = elementToRename;
    mySubstituted = substituted;
    myEditor = editor;
  }

  /** Whether the reference is edited together with the name. */
  protected boolean acceptReference(PsiReference reference) {
    return true;
  }

  /** The processor that renames the element once the new name is typed. */
  protected RenameProcessor createRenameProcessor(PsiElement element, String newName) {
    return new MyRenameProcessor(element, newName);
  }

  /**
   * Starts the template over the element's occurrences in the editor's file: their name is the first of the
   * suggestions (the element's name when there are none), the others offered in its list. False when the file holds
   * no occurrence.
   */
  public boolean performInplaceRefactoring(@Nullable LinkedHashSet<String> nameSuggestions) {
    Project project = myElementToRename.getProject();
    Document document = myEditor.getDocument();
    PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
    PsiFile file = documentManager.getPsiFile(document);
    String oldName = myElementToRename.getName();
    if (file == null || oldName == null) return false;
    // the occurrences by their start: the name, if in this file, and the references taken
    TreeMap<Integer, TextRange> occurrences = new TreeMap<>();
    PsiElement identifier = myElementToRename instanceof PsiNameIdentifierOwner owner ? owner.getNameIdentifier() : null;
    int nameOffset = identifier != null && file.equals(identifier.getContainingFile()) ? identifier.getTextRange().getStartOffset() : -1;
    if (nameOffset >= 0) occurrences.put(nameOffset, identifier.getTextRange());
    for (PsiReference reference : ReferencesSearch.search(myElementToRename, new LocalSearchScope(file)).findAll()) {
      if (!acceptReference(reference)) continue;
      TextRange range = reference.getRangeInElement().shiftRight(reference.getElement().getTextRange().getStartOffset());
      if (oldName.contentEquals(range.subSequence(document.getCharsSequence()))) occurrences.put(range.getStartOffset(), range);
    }
    if (occurrences.isEmpty()) return false;

    // the text from the first occurrence to the last, each occurrence a segment of the name
    List<String> names = nameSuggestions == null || nameSuggestions.isEmpty() ? List.of(oldName) : new ArrayList<>(nameSuggestions);
    ConstantNode name = new ConstantNode(names.get(0)).withLookupStrings(names.subList(1, names.size()));
    TemplateImpl template = new TemplateImpl("", "");
    template.setToReformat(false);
    template.setToIndent(false);
    CharSequence text = document.getCharsSequence();
    int start = occurrences.firstKey();
    int end = start;
    for (TextRange range : occurrences.values()) {
      if (range.getStartOffset() > end) template.addTextSegment(text.subSequence(end, range.getStartOffset()).toString());
      if (end == start) {
        template.addVariable(NAME, name, name, true);
        template.addEndVariable();
      }
      else {
        template.addVariableSegment(NAME);
      }
      end = range.getEndOffset();
    }
    int last = end;
    TemplateEditingAdapter listener = new TemplateEditingAdapter() {
      private List<TextRange> myTyped = List.of();

      @Override
      public void beforeTemplateFinished(@NotNull TemplateState state, Template t) {
        myTyped = state.getVariableRanges(NAME);
      }

      @Override
      public void templateFinished(@NotNull Template t, boolean brokenOff) {
        if (myTyped.isEmpty()) return;
        String newName = myTyped.get(0).subSequence(document.getCharsSequence()).toString();
        if (newName.equals(oldName)) return;
        // the occurrences get their old name back, and the rename changes them with the others
        WriteAction.run(() -> {
          for (int i = myTyped.size() - 1; i >= 0; i--) {
            document.replaceString(myTyped.get(i).getStartOffset(), myTyped.get(i).getEndOffset(), oldName);
          }
        });
        documentManager.commitDocument(document);
        // after the template's command, as the rename dialog renames after it closes
        ApplicationManager.getApplication().invokeLater(() -> {
          PsiElement element = nameOffset < 0 ? myElementToRename : findNamedElement(documentManager.getPsiFile(document), nameOffset);
          if (element != null) performRename(element, newName);
        });
      }
    };
    CommandProcessor.getInstance().executeCommand(project, () -> {
      myEditor.getCaretModel().moveToOffset(start);
      WriteAction.run(() -> document.deleteString(start, last));
      TemplateManager.getInstance(project).startTemplate(myEditor, template, listener);
    }, "Rename", null);
    return true;
  }

  /** The named element whose name starts at the offset of the file, once its PSI was built anew. */
  private static @Nullable PsiElement findNamedElement(@Nullable PsiFile file, int offset) {
    if (file == null || offset < 0) return null;
    PsiNameIdentifierOwner owner = PsiTreeUtil.getParentOfType(file.findElementAt(offset), PsiNameIdentifierOwner.class, false);
    PsiElement identifier = owner == null ? null : owner.getNameIdentifier();
    return identifier != null && identifier.getTextRange().getStartOffset() == offset ? owner : null;
  }

  /** Renames the element through the processor, unless the language does not take the name for an identifier. */
  private void performRename(@NotNull PsiElement element, @NotNull String newName) {
    NamesValidator validator = VALIDATORS.forLanguage(element.getLanguage());
    if (validator != null && !validator.isIdentifier(newName, element.getProject())) {
      CommonRefactoringUtil.showErrorHint(element.getProject(), myEditor, "'" + newName + "' is not a valid identifier", "Rename", null);
      return;
    }
    createRenameProcessor(element, newName).run();
  }

  protected class MyRenameProcessor extends RenameProcessor {
    public MyRenameProcessor(@NotNull PsiElement element, @NotNull String newName) {
      super(element.getProject(), element, newName, false, false);
    }
  }
}
