// Stand-in for the host: small helpers over PSI elements.
package com.intellij.psi.util;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiUtilCore {
  @Nullable
  public static IElementType getElementType(@Nullable PsiElement element) {
    if (element == null) return null;
    ASTNode node = element.getNode();
    if (node != null) return node.getElementType();
    return element instanceof StubBasedPsiElement ? ((StubBasedPsiElement<?>)element).getElementType() : null;
  }

  /** The leaf at {@code offset}, or the file itself when no leaf is there. */
  @NotNull
  public static PsiElement getElementAtOffset(@NotNull PsiFile file, int offset) {
    PsiElement element = file.findElementAt(offset);
    // IntelliJ retries offset - 1 for any positive offset that has no leaf, but here the retry
    // happens only at the very end of the text.
    if (element == null && offset > 0 && offset == file.getTextLength()) element = file.findElementAt(offset - 1);
    return element != null ? element : file;
  }

  @Nullable
  public static VirtualFile getVirtualFile(@Nullable PsiElement element) {
    if (element == null || !element.isValid()) return null;
    if (element instanceof PsiFileSystemItem) return ((PsiFileSystemItem)element).getVirtualFile();
    PsiFile file = element.getContainingFile();
    return file != null ? file.getOriginalFile().getVirtualFile() : null;
  }
}
