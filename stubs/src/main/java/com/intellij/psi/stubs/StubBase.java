// Stand-in for the host: the base of stubs; links a stub into its parent and to its PSI element.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class StubBase<T extends PsiElement> implements StubElement<T> {
  private final StubElement<?> myParent;
  private final IStubElementType<?, ?> myElementType;
  private final List<StubElement<?>> myChildren = new ArrayList<>();
  private T myPsi;

  protected StubBase(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType) {
    myParent = parent;
    myElementType = elementType;
    if (parent instanceof StubBase) ((StubBase<?>)parent).myChildren.add(this);
  }

  @Override
  public IStubElementType<?, ?> getStubType() {
    return myElementType;
  }

  @Nullable
  @Override
  public StubElement<?> getParentStub() {
    return myParent;
  }

  @NotNull
  @Override
  public List<StubElement<?>> getChildrenStubs() {
    return myChildren;
  }

  @SuppressWarnings("unchecked")
  @Nullable
  @Override
  public <S extends StubElement<?>, P extends PsiElement> S findChildStubByType(@NotNull IStubElementType<S, P> elementType) {
    for (StubElement<?> child : myChildren) {
      if (child.getStubType() == elementType) return (S)child;
    }
    return null;
  }

  /** The element the stub was built from, or one made from the stub. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public T getPsi() {
    if (myPsi == null && myElementType != null) {
      myPsi = (T)((IStubElementType)myElementType).createPsi(this);
    }
    return myPsi;
  }

  void setPsi(@NotNull T psi) {
    myPsi = psi;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName();
  }
}
