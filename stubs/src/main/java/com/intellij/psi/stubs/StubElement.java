// Stand-in for the host: a node of a stub tree (the indexed summary of a file's PSI).
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StubElement<T extends PsiElement> {
  /** The element type of this stub; null for a file stub, whose type is given by {@link PsiFileStub#getType()}. */
  IElementType getStubType();

  @Nullable
  StubElement<?> getParentStub();

  @NotNull
  List<StubElement<?>> getChildrenStubs();

  @Nullable
  <S extends StubElement<?>, P extends PsiElement> S findChildStubByType(@NotNull IStubElementType<S, P> elementType);

  T getPsi();
}
