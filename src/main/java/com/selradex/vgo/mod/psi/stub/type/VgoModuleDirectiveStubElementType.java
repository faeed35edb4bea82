/*
 * Element type for the module directive. It copies the module name from the parsed directive into
 * a VgoModuleDirectiveStub, writes and reads that name, and builds VgoModuleDirectiveImpl from a
 * stub. The name is the only stored field, so serialize and deserialize must change together if
 * fields are added.
 */
package com.selradex.vgo.mod.psi.stub.type;

import com.selradex.vgo.mod.VgoLanguage;
import com.selradex.vgo.mod.psi.VgoModuleDirective;
import com.selradex.vgo.mod.psi.impl.VgoModuleDirectiveImpl;
import com.selradex.vgo.mod.psi.stub.VgoModuleDirectiveStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class VgoModuleDirectiveStubElementType extends IStubElementType<VgoModuleDirectiveStub, VgoModuleDirective> {
  public static final VgoModuleDirectiveStubElementType INSTANCE = new VgoModuleDirectiveStubElementType();

  public VgoModuleDirectiveStubElementType() {
    super("MODULE_DIRECTIVE", VgoLanguage.INSTANCE);
  }

  @Override
  public VgoModuleDirective createPsi(@NotNull VgoModuleDirectiveStub stub) {
    return new VgoModuleDirectiveImpl(stub, this);
  }

  @NotNull
  @Override
  public VgoModuleDirectiveStub createStub(@NotNull VgoModuleDirective psi, StubElement<? extends PsiElement> parentStub) {
    return new VgoModuleDirectiveStub(parentStub, this, psi.getName());
  }

  @Override
  public void serialize(@NotNull VgoModuleDirectiveStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    // writeName stores the name through the stream's name table rather than inline; readNameString
    // in deserialize is its counterpart and must stay paired with it.
    dataStream.writeName(stub.getName());
  }

  @NotNull
  @Override
  public VgoModuleDirectiveStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    String name = dataStream.readNameString();
    return new VgoModuleDirectiveStub(parentStub, this, name);
  }

  @NotNull
  @Override
  public String getExternalId() {
    // The id comes out as "vgo.MODULE_DIRECTIVE" from the debug name. Keep it unchanged so that
    // stored stubs keep resolving to this type.
    String externalId = "vgo" + "." + super.toString();
    return externalId;
  }

  @Override
  public void indexStub(@NotNull VgoModuleDirectiveStub stub, @NotNull IndexSink sink) {
  }
}
