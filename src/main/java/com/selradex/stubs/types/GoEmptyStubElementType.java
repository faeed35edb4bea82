/*
 * Stub element type for elements whose stub holds no data of its own, only the stubs of their
 * children. The stub is the platform's empty stub, so nothing is written or read for it. The
 * element is built from the stub by the factory passed in, which is given the stub and this type.
 */
package com.selradex.stubs.types;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.EmptyStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;

/**
 * Type of elements whose stub carries no data and only holds the stubs of their children, such as
 * signatures, parameter lists and declarations.
 */
public class GoEmptyStubElementType<T extends PsiElement> extends GoStubElementType<EmptyStub<T>, T> {
  /**
   * Called with the stub and this type in createPsi.
   */
  private final BiFunction<? super EmptyStub<T>, ? super IStubElementType, ? extends T> myPsiFactory;

  public GoEmptyStubElementType(@NotNull String debugName, @NotNull BiFunction<? super EmptyStub<T>, ? super IStubElementType, ? extends T> psiFactory) {
    super(debugName);
    myPsiFactory = psiFactory;
  }

  @Override
  public T createPsi(@NotNull EmptyStub<T> stub) {
    return myPsiFactory.apply(stub, this);
  }

  @NotNull
  @Override
  public EmptyStub<T> createStub(@NotNull T psi, StubElement<? extends PsiElement> parentStub) {
    return new EmptyStub<>(parentStub, this);
  }

  /**
   * Writes nothing, so deserialize reads nothing and rebuilds the stub from its parent alone.
   */
  @Override
  public void serialize(@NotNull EmptyStub<T> stub, @NotNull StubOutputStream dataStream) {
  }

  @NotNull
  @Override
  public EmptyStub<T> deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) {
    return new EmptyStub<>(parentStub, this);
  }
}
