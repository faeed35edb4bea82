// Stand-in for the host: the root node of a file's syntax tree; its PSI is the file.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileElement extends LazyParseableElement {
  private IElementType myContentType;
  private PsiElement myFile;

  public FileElement(@NotNull IElementType type, @Nullable CharSequence text) {
    super(type, text);
    myContentType = type;
  }

  /** Sets the type that parses the contents when it differs from the node's own type. */
  public void setContentElementType(@NotNull IElementType contentType) {
    myContentType = contentType;
  }

  @NotNull
  @Override
  protected IElementType getParsingType() {
    return myContentType;
  }

  @Override
  public PsiElement getPsi() {
    return myFile;
  }

  @Override
  public void setPsi(@NotNull PsiElement psi) {
    myFile = psi;
  }

  /** Makes every node of this tree invalid, once the file's PSI was replaced. */
  public void markInvalid() {
    myInvalid = true;
  }

  @NotNull
  @Override
  public Object clone() {
    FileElement clone = (FileElement)super.clone();
    clone.myFile = null;
    return clone;
  }
}
