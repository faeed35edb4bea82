// Stand-in for the host: UpdatePsiFileCopyright, puts a copyright notice into a parsed file: it replaces an old notice found among the scanned comments or inserts a new one before them.
package com.maddyhome.idea.copyright.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.maddyhome.idea.copyright.CopyrightProfile;
import com.maddyhome.idea.copyright.options.LanguageOptions;
import org.jetbrains.annotations.Nullable;

public abstract class UpdatePsiFileCopyright implements UpdateCopyright {
  private final Project myProject;
  private final CopyrightProfile myProfile;
  private final PsiFile myFile;
  private final LanguageOptions myLanguageOptions = new LanguageOptions();
  private TextRange myOldNotice;
  private int myInsertOffset = -1;
  private boolean myNewLineAfter;

  protected UpdatePsiFileCopyright(Project project, Module module, VirtualFile root, CopyrightProfile options) {
    myProject = project;
    myProfile = options;
    myFile = PsiManager.getInstance(project).findFile(root);
  }

  protected PsiFile getFile() {
    return myFile;
  }

  protected LanguageOptions getLanguageOptions() {
    return myLanguageOptions;
  }

  protected abstract boolean accept();

  protected abstract void scanFile();

  /** Looks at the comments from {@code first} up to {@code last}: an old notice is replaced, else the new one goes before {@code first}. */
  protected void checkComments(@Nullable PsiElement first, @Nullable PsiElement last, boolean commentHere) {
    for (PsiElement element = first; element != null && element != last; element = element.getNextSibling()) {
      if (element instanceof PsiComment && element.getText().contains(myProfile.getKeyword())) {
        myOldNotice = element.getTextRange();
        return;
      }
    }
    if (commentHere && first != null) {
      myInsertOffset = first.getTextRange().getStartOffset();
      myNewLineAfter = true;
    }
  }

  /** The notice as a comment: a block comment, its lines prefixed when the options say so, or line comments. */
  protected String getCommentText(String prefix, String suffix, String oldComment) {
    String[] lines = myProfile.getNotice().split("\n", -1);
    StringBuilder text = new StringBuilder(prefix);
    if (myLanguageOptions.isBlock()) {
      text.append("/*\n");
      for (String line : lines) {
        text.append(myLanguageOptions.prefixLines ? (line.isEmpty() ? " *" : " * " + line) : line).append('\n');
      }
      text.append(" */");
    }
    else {
      for (int i = 0; i < lines.length; i++) {
        if (i > 0) text.append('\n');
        text.append(lines[i].isEmpty() ? "//" : "// " + lines[i]);
      }
    }
    return text.append(suffix).toString();
  }

  @Override
  public void complete() {
    if (myFile == null) return;
    Document document = PsiDocumentManager.getInstance(myProject).getDocument(myFile);
    if (document == null) return;
    if (myOldNotice != null) {
      String old = document.getText(myOldNotice);
      document.replaceString(myOldNotice.getStartOffset(), myOldNotice.getEndOffset(), getCommentText("", "", old));
    }
    else if (myInsertOffset >= 0) {
      document.insertString(myInsertOffset, getCommentText("", myNewLineAfter ? "\n\n" : "", null));
    }
    PsiDocumentManager.getInstance(myProject).commitDocument(document);
  }
}
