/*
 * Stub element type for the package clause, whose stub holds only the package name. createStub
 * takes the name from the tree, serialize stores it through the stream's name table and
 * deserialize reads it back; createPsi builds the clause over the stub.
 */
package com.selradex.stubs.types;

import com.selradex.psi.GoPackageClause;
import com.selradex.psi.impl.GoPackageClauseImpl;
import com.selradex.stubs.GoPackageClauseStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Type of the package clause: the stub keeps the package name.
 */
public class GoPackageClauseStubElementType extends GoStubElementType<GoPackageClauseStub, GoPackageClause> {
  public GoPackageClauseStubElementType(@NotNull String debugName) {
    super(debugName);
  }

  @Override
  public GoPackageClause createPsi(@NotNull GoPackageClauseStub stub) {
    return new GoPackageClauseImpl(stub, this);
  }

  @NotNull
  @Override
  public GoPackageClauseStub createStub(@NotNull GoPackageClause psi, StubElement<? extends PsiElement> parentStub) {
    return new GoPackageClauseStub(parentStub, this, psi.getName());
  }

  @Override
  public void serialize(@NotNull GoPackageClauseStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    // The name is the only value written, so deserialize reads exactly one name.
    dataStream.writeName(stub.getName());
  }

  @NotNull
  @Override
  public GoPackageClauseStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Mirrors serialize, rebuilding the stub under its parent from the single name string.
    return new GoPackageClauseStub(parentStub, this, dataStream.readNameString());
  }
}
