// Stand-in for the host: the root of a file's stub tree.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IStubFileElementType;

import org.jetbrains.annotations.NotNull;

public interface PsiFileStub<T extends PsiFile> extends StubElement<T> {
  @NotNull
  IStubFileElementType<?> getType();
}
