// Stand-in for the host: the root stub of a file.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IStubFileElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiFileStubImpl<T extends PsiFile> extends StubBase<T> implements PsiFileStub<T> {
  public PsiFileStubImpl(@Nullable T file) {
    super(null, null);
    if (file != null) setPsi(file);
  }

  /** The element type of the file's tree root. */
  @NotNull
  @Override
  public IStubFileElementType<?> getType() {
    T file = getPsi();
    if (file == null) throw new IllegalStateException("File stub without a file");
    IElementType type = file.getNode().getElementType();
    if (!(type instanceof IStubFileElementType)) throw new IllegalStateException("Not a stub file type: " + type);
    return (IStubFileElementType<?>)type;
  }
}
