// Stand-in for the host: the suggested rename, offered at a declaration whose name the user edited, renaming its references too.
package com.intellij.refactoring.suggested;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.rename.RenameProcessor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hears the edits of every document: an edit that the user types (outside a named command) records the word it is in
 * as it was. At a declaration's name (the language's registered suggestedRefactoringSupport tells declarations and
 * their name ranges) that is such a word, while it differs from the recorded one and is an identifier, "Rename 'old'
 * to 'new'" is offered: the declaration gets its old name back and is renamed with its references through
 * RenameProcessor. The edits of named commands (refactorings, fixes) drop the records that they touch.
 */
public class SuggestedRenameIntention implements IntentionAction, DocumentListener {
  private static final LanguageExtension<SuggestedRefactoringSupport> SUPPORTS =
    new LanguageExtension<>("com.intellij.suggestedRefactoringSupport");

  /** The word that an edit was in, as it was, and a marker from the char before it to its end (so text typed at either end joins it). */
  private record Edited(@NotNull String oldName, @NotNull RangeMarker marker) {
  }

  private final List<Edited> myEdited = new CopyOnWriteArrayList<>();
  private String myText = "";

  public SuggestedRenameIntention() {
    EditorFactory.getInstance().getEventMulticaster().addDocumentListener(this, Disposer.newDisposable());
  }

  @Override
  public void beforeDocumentChange(@NotNull DocumentEvent event) {
    Document document = event.getDocument();
    int start = event.getOffset();
    int end = start + event.getOldLength();
    myEdited.removeIf(edited -> !edited.marker().isValid());
    String command = CommandProcessor.getInstance().getCurrentCommandName();
    if (command != null && !command.isEmpty()) {
      // the edit of a refactoring, a fix or a template being put in, not the user's typing
      myEdited.removeIf(edited -> edited.marker().getDocument() == document && start <= edited.marker().getEndOffset() &&
                                  end >= edited.marker().getStartOffset());
      return;
    }
    for (Edited edited : myEdited) {
      if (edited.marker().getDocument() == document && start > edited.marker().getStartOffset() && end <= edited.marker().getEndOffset()) return;
    }
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    SuggestedRefactoringSupport support =
      file != null && file.getFileType() instanceof LanguageFileType type ? SUPPORTS.forLanguage(type.getLanguage()) : null;
    if (support == null) return;
    // the word the edit is in, as it was
    CharSequence text = document.getCharsSequence();
    int wordStart = start;
    int wordEnd = end;
    while (wordStart > 0 && support.isIdentifierPart(text.charAt(wordStart - 1))) wordStart--;
    while (wordEnd < text.length() && support.isIdentifierPart(text.charAt(wordEnd))) wordEnd++;
    if (wordStart == 0 || wordStart == wordEnd) return;
    RangeMarker marker = document.createRangeMarker(wordStart - 1, wordEnd);
    marker.setGreedyToRight(true);
    myEdited.add(new Edited(text.subSequence(wordStart, wordEnd).toString(), marker));
  }

  /** The innermost declaration over the offset whose name range holds [start, end]. */
  private static @Nullable PsiElement declaration(@NotNull PsiFile file, @NotNull SuggestedRefactoringSupport support, int offset,
                                                  int start, int end) {
    if (offset < 0) return null;
    for (PsiElement element = file.findElementAt(offset); element != null && element != file; element = element.getParent()) {
      TextRange name = support.isDeclaration(element) ? support.nameRange(element) : null;
      if (name != null && name.getStartOffset() <= start && end <= name.getEndOffset()) return element;
    }
    return null;
  }

  /** The record of the declaration whose name is at the caret, with the declaration, if its name was edited. */
  private @Nullable Edited edited(@NotNull Editor editor, @NotNull PsiFile file, @NotNull SuggestedRefactoringSupport support) {
    int caret = editor.getCaretModel().getOffset();
    for (int offset : new int[]{caret, caret - 1}) {
      PsiElement declaration = declaration(file, support, offset, caret, caret);
      TextRange name = declaration == null ? null : support.nameRange(declaration);
      if (name == null) continue;
      for (Edited edited : myEdited) {
        RangeMarker marker = edited.marker();
        if (marker.isValid() && marker.getDocument() == editor.getDocument() && marker.getStartOffset() == name.getStartOffset() - 1 &&
            marker.getEndOffset() == name.getEndOffset()) {
          return edited;
        }
      }
    }
    return null;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    SuggestedRefactoringSupport support = editor == null || file == null ? null : SUPPORTS.forLanguage(file.getLanguage());
    Edited edited = support == null ? null : edited(editor, file, support);
    if (edited == null) return false;
    String newName = newName(edited);
    if (newName.equals(edited.oldName()) || newName.isEmpty() || !support.isIdentifierStart(newName.charAt(0)) ||
        !newName.chars().allMatch(c -> support.isIdentifierPart((char)c))) {
      return false;
    }
    myText = RefactoringBundle.message("suggested.refactoring.rename.intention.text", edited.oldName(), newName);
    return true;
  }

  private static @NotNull String newName(@NotNull Edited edited) {
    RangeMarker marker = edited.marker();
    return marker.getDocument().getCharsSequence().subSequence(marker.getStartOffset() + 1, marker.getEndOffset()).toString();
  }

  @Override
  public @NotNull String getText() {
    return myText;
  }

  @Override
  public @NotNull String getFamilyName() {
    return "Suggested rename";
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) {
    SuggestedRefactoringSupport support = SUPPORTS.forLanguage(file.getLanguage());
    Edited edited = edited(editor, file, support);
    if (edited == null) return;
    myEdited.remove(edited);
    String newName = newName(edited);
    int nameStart = edited.marker().getStartOffset() + 1;
    // the declaration gets its old name back, then the rename changes it with its references
    Document document = editor.getDocument();
    document.replaceString(nameStart, edited.marker().getEndOffset(), edited.oldName());
    edited.marker().dispose();
    PsiDocumentManager.getInstance(project).commitDocument(document);
    PsiFile renamed = PsiDocumentManager.getInstance(project).getPsiFile(document);
    PsiElement declaration = renamed == null ? null : declaration(renamed, support, nameStart, nameStart, nameStart + edited.oldName().length());
    if (declaration != null) new RenameProcessor(project, declaration, newName, false, false).run();
  }

  /** The rename manages its own changes. */
  @Override
  public boolean startInWriteAction() {
    return false;
  }
}
