// Stand-in for the host: the suggested rename, offered at a declaration whose name the user edited, renaming its references too.
package com.intellij.refactoring.suggested;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.rename.RenameProcessor;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hears the edits of every document: an edit that the user makes in the name of a declaration (the language's
 * registered suggestedRefactoringSupport tells declarations and their name ranges), with the file's PSI as the document
 * was, records the name that the declaration had. At that declaration's name, while its name differs from the recorded
 * one and is an identifier, "Rename 'old' to 'new'" is offered: the declaration gets its old name back and is renamed
 * with its references through RenameProcessor. Edits written from PSI changes (refactorings) are not the user's: they
 * drop the records that they touch.
 */
public class SuggestedRenameIntention implements IntentionAction, DocumentListener {
  private static final LanguageExtension<SuggestedRefactoringSupport> SUPPORTS =
    new LanguageExtension<>("com.intellij.suggestedRefactoringSupport");

  /** A declaration's name as it was, and a marker from the char before its name to the name's end (so text typed at either end joins it). */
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
    Project project = project(document);
    if (project == null) return;
    if (PsiDocumentManager.getInstance(project).isUncommited(document)) {
      // a PSI change being written into the document
      myEdited.removeIf(edited -> edited.marker().getDocument() == document && start <= edited.marker().getEndOffset() &&
                                  end >= edited.marker().getStartOffset());
      return;
    }
    for (Edited edited : myEdited) {
      if (edited.marker().getDocument() == document && start > edited.marker().getStartOffset() && end <= edited.marker().getEndOffset()) return;
    }
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
    SuggestedRefactoringSupport support = file == null ? null : SUPPORTS.forLanguage(file.getLanguage());
    if (support == null) return;
    for (int offset : new int[]{start, start - 1}) {
      PsiElement declaration = declaration(file, support, offset, start, end);
      TextRange name = declaration == null ? null : support.nameRange(declaration);
      if (name == null || name.getStartOffset() == 0) continue;
      RangeMarker marker = document.createRangeMarker(name.getStartOffset() - 1, name.getEndOffset());
      marker.setGreedyToRight(true);
      myEdited.add(new Edited(name.subSequence(document.getCharsSequence()).toString(), marker));
      return;
    }
  }

  /** The open project whose editors show the document's file. */
  private static @Nullable Project project(@NotNull Document document) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      if (file != null && Arrays.asList(FileEditorManager.getInstance(project).getOpenFiles()).contains(file)) return project;
    }
    return null;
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
