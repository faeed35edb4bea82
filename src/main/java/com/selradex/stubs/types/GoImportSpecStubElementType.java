/*
 * Stub element type for import specs, whose stub keeps the alias, the import path and whether it
 * is a dot import. serialize writes the three values in a fixed order and deserialize reads them
 * back in that same order, so the two must change together.
 */
package com.selradex.stubs.types;

import com.selradex.psi.GoImportSpec;
import com.selradex.psi.impl.GoImportSpecImpl;
import com.selradex.stubs.GoImportSpecStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Type of import specs: the stub keeps the alias, the path and whether it is a dot import.
 */
public class GoImportSpecStubElementType extends GoNamedStubElementType<GoImportSpecStub, GoImportSpec> {
  public GoImportSpecStubElementType(@NotNull String debugName) {
    super(debugName);
  }

  @Override
  public GoImportSpec createPsi(@NotNull GoImportSpecStub stub) {
    return new GoImportSpecImpl(stub, this);
  }

  @NotNull
  @Override
  public GoImportSpecStub createStub(@NotNull GoImportSpec psi, StubElement<? extends PsiElement> parentStub) {
    return new GoImportSpecStub(parentStub, this, psi.getAlias(), psi.getPath(), psi.isDot());
  }

  @Override
  public void serialize(@NotNull GoImportSpecStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    // The alias and path are written with different stream calls, so deserialize must use the
    // matching read call for each.
    dataStream.writeName(stub.getAlias());
    dataStream.writeUTFFast(stub.getPath());
    dataStream.writeBoolean(stub.isDot());
  }

  @NotNull
  @Override
  public GoImportSpecStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Reads in the order serialize wrote: the alias, then the path, then the dot flag.
    String alias = dataStream.readNameString();
    String path = dataStream.readUTFFast();
    return new GoImportSpecStub(parentStub, this, alias, path, dataStream.readBoolean());
  }
}
