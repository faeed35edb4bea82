/*
 * Stub element type for constraint terms, whose stub carries one flag: whether the term has a
 * tilde. createStub reads the flag from the tree, serialize writes it as one boolean and
 * deserialize reads it back, while createPsi builds the element over the stub.
 */
package com.selradex.stubs.types;

import com.selradex.psi.GoConstraintTerm;
import com.selradex.psi.impl.GoConstraintTermImpl;
import com.selradex.stubs.GoConstraintTermStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Type of constraint terms; the stub keeps whether the term has a tilde.
 */
public class GoConstraintTermStubElementType extends GoStubElementType<GoConstraintTermStub, GoConstraintTerm> {
  public GoConstraintTermStubElementType(@NotNull String debugName) {
    super(debugName);
  }

  @Override
  public GoConstraintTerm createPsi(@NotNull GoConstraintTermStub stub) {
    return new GoConstraintTermImpl(stub, this);
  }

  @NotNull
  @Override
  public GoConstraintTermStub createStub(@NotNull GoConstraintTerm psi, StubElement<? extends PsiElement> parentStub) {
    return new GoConstraintTermStub(parentStub, this, psi.hasTilde());
  }

  @Override
  public void serialize(@NotNull GoConstraintTermStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    // This boolean is the whole serialized form of the stub.
    dataStream.writeBoolean(stub.hasTilde());
  }

  @NotNull
  @Override
  public GoConstraintTermStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Must mirror serialize: the stream holds just this one boolean, read back in the order it was
    // written.
    return new GoConstraintTermStub(parentStub, this, dataStream.readBoolean());
  }
}
