// Stand-in for the host: the base of PSI elements that need not be backed by a syntax node.
package com.intellij.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nullable;

/**
 * Gives PSI elements default behavior: while getNode returns a node, the interface defaults handle
 * children, siblings, text and offsets; without one, as here unless overridden, children, parent,
 * text and element lookup are empty or null, the offset is 0, and siblings, file, length, range
 * and navigation are derived from getParent, getChildren and getText.
 */
public abstract class PsiElementBase extends UserDataHolderBase implements NavigatablePsiElement {
  @Override
  public PsiElement @org.jetbrains.annotations.NotNull [] getChildren() {
    return getNode() != null ? NavigatablePsiElement.super.getChildren() : PsiElement.EMPTY_ARRAY;
  }

  @Override
  public PsiElement getFirstChild() {
    if (getNode() != null) return NavigatablePsiElement.super.getFirstChild();
    PsiElement[] children = getChildren();
    return children.length == 0 ? null : children[0];
  }

  @Override
  public PsiElement getLastChild() {
    if (getNode() != null) return NavigatablePsiElement.super.getLastChild();
    PsiElement[] children = getChildren();
    return children.length == 0 ? null : children[children.length - 1];
  }

  @Override
  public PsiElement getNextSibling() {
    if (getNode() != null) return NavigatablePsiElement.super.getNextSibling();
    return sibling(1);
  }

  @Override
  public PsiElement getPrevSibling() {
    if (getNode() != null) return NavigatablePsiElement.super.getPrevSibling();
    return sibling(-1);
  }

  @Nullable
  private PsiElement sibling(int step) {
    PsiElement parent = getParent();
    if (parent == null) return null;
    PsiElement[] children = parent.getChildren();
    for (int i = 0; i < children.length; i++) {
      if (children[i] == this) {
        int j = i + step;
        return j >= 0 && j < children.length ? children[j] : null;
      }
    }
    return null;
  }

  @Override
  public PsiElement getParent() {
    return getNode() != null ? NavigatablePsiElement.super.getParent() : null;
  }

  @Override
  public TextRange getTextRange() {
    if (getNode() != null) return NavigatablePsiElement.super.getTextRange();
    String text = getText();
    int start = getTextOffset();
    return text == null ? null : new TextRange(start, start + text.length());
  }

  @Override
  public int getTextOffset() {
    if (getNode() != null) return NavigatablePsiElement.super.getTextOffset();
    return 0;
  }

  @Override
  public int getStartOffsetInParent() {
    if (getNode() != null) return NavigatablePsiElement.super.getStartOffsetInParent();
    PsiElement parent = getParent();
    return parent == null ? -1 : getTextRange().getStartOffset() - parent.getTextRange().getStartOffset();
  }

  @Override
  public int getTextLength() {
    if (getNode() != null) return NavigatablePsiElement.super.getTextLength();
    String text = getText();
    return text == null ? 0 : text.length();
  }

  @Override
  public PsiElement findElementAt(int offset) {
    return getNode() != null ? NavigatablePsiElement.super.findElementAt(offset) : null;
  }

  @Override
  public String getText() {
    return getNode() != null ? NavigatablePsiElement.super.getText() : null;
  }

  @Override
  public PsiFile getContainingFile() {
    if (getNode() != null) return NavigatablePsiElement.super.getContainingFile();
    PsiElement parent = getParent();
    return parent == null ? null : parent.getContainingFile();
  }

  @Override
  public ASTNode getNode() {
    return null;
  }

  @Override
  public String getName() {
    return null;
  }

  /** Opens the element's file in an editor with the caret at the element's offset. */
  @Override
  public void navigate(boolean requestFocus) {
    VirtualFile file = containingVirtualFile();
    if (file != null) new OpenFileDescriptor(getProject(), file, getTextOffset()).navigate(requestFocus);
  }

  /** An element of a file on disk can be opened. */
  @Override
  public boolean canNavigate() {
    return containingVirtualFile() != null;
  }

  @Override
  public boolean canNavigateToSource() {
    return canNavigate();
  }

  private @Nullable VirtualFile containingVirtualFile() {
    PsiFile file = getContainingFile();
    return file == null ? null : file.getVirtualFile();
  }

  @Override
  public boolean textMatches(@org.jetbrains.annotations.NotNull CharSequence text) {
    String myText = getText();
    return myText != null && myText.contentEquals(text);
  }
}
