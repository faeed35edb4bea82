// Stand-in for the host: describes one change of a PSI tree.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;

import org.jetbrains.annotations.Nullable;

public abstract class PsiTreeChangeEvent {
  protected PsiElement myParent;
  protected PsiElement myChild;
  protected PsiElement myOldChild;
  protected PsiElement myNewChild;
  protected PsiFile myFile;

  public PsiElement getParent() {
    return myParent;
  }

  public PsiElement getChild() {
    return myChild;
  }

  public PsiElement getOldChild() {
    return myOldChild;
  }

  public PsiElement getNewChild() {
    return myNewChild;
  }

  @Nullable
  public PsiFile getFile() {
    return myFile;
  }

  /** PSI changes made here are not tied to an editor document. */
  @Nullable
  public Document getDocument() {
    return null;
  }
}
