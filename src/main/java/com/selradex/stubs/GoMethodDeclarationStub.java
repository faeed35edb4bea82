package com.selradex.stubs;

import com.selradex.psi.GoMethodDeclaration;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;

/**
 * Method declaration stub; besides the name it keeps the name of the receiver's base type, "T" for
 * both "func (t T) M()" and "func (t *T) M()", and the number of parameters.
 */
public class GoMethodDeclarationStub extends GoNamedStub<GoMethodDeclaration> {
  @Nullable private final String myTypeName;
  private final int myArity;

  public GoMethodDeclarationStub(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType, @Nullable String name, @Nullable String typeName, int arity) {
    super(parent, elementType, name);
    myTypeName = typeName;
    myArity = arity;
  }

  public int getArity() {
    return myArity;
  }

  @Nullable
  public String getTypeName() {
    return myTypeName;
  }
}
