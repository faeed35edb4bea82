/*
 * Stub element type for parameter declarations, whose stub keeps one flag: whether the declaration
 * is variadic. The flag is copied from the tree in createStub, written as a single boolean and
 * read back in deserialize.
 */
package com.selradex.stubs.types;

import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.impl.GoParameterDeclarationImpl;
import com.selradex.stubs.GoParameterDeclarationStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Type of parameter declarations; the stub keeps whether the declaration is variadic.
 */
public class GoParameterDeclarationStubElementType extends GoStubElementType<GoParameterDeclarationStub, GoParameterDeclaration> {
  public GoParameterDeclarationStubElementType(@NotNull String debugName) {
    super(debugName);
  }

  @Override
  public GoParameterDeclaration createPsi(@NotNull GoParameterDeclarationStub stub) {
    return new GoParameterDeclarationImpl(stub, this);
  }

  @NotNull
  @Override
  public GoParameterDeclarationStub createStub(@NotNull GoParameterDeclaration psi, StubElement<? extends PsiElement> parentStub) {
    return new GoParameterDeclarationStub(parentStub, this, psi.isVariadic());
  }

  @Override
  public void serialize(@NotNull GoParameterDeclarationStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    // One boolean is the whole serialized form; deserialize must read exactly one.
    dataStream.writeBoolean(stub.isVariadic());
  }

  @NotNull
  @Override
  public GoParameterDeclarationStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Rebuilds the stub under the given parent with the flag just read.
    return new GoParameterDeclarationStub(parentStub, this, dataStream.readBoolean());
  }
}
