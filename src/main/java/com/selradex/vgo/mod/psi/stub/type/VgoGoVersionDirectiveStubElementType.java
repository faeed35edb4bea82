/*
 * Element type for the go version directive. It builds a VgoGoVersionDirectiveStub from the parsed
 * directive, turns a stub back into VgoGoVersionDirectiveImpl, and writes and reads the stub's
 * single version string. serialize and deserialize must write and read the same fields in the same
 * order, since the stream carries no field markers.
 */
package com.selradex.vgo.mod.psi.stub.type;

import com.selradex.vgo.mod.VgoLanguage;
import com.selradex.vgo.mod.psi.VgoGoVersionDirective;
import com.selradex.vgo.mod.psi.impl.VgoGoVersionDirectiveImpl;
import com.selradex.vgo.mod.psi.stub.VgoGoVersionDirectiveStub;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class VgoGoVersionDirectiveStubElementType extends IStubElementType<VgoGoVersionDirectiveStub, VgoGoVersionDirective> {
  public static final VgoGoVersionDirectiveStubElementType INSTANCE = new VgoGoVersionDirectiveStubElementType();

  public VgoGoVersionDirectiveStubElementType() {
    super("GO_VERSION_DIRECTIVE", VgoLanguage.INSTANCE);
  }

  @Override
  public VgoGoVersionDirective createPsi(@NotNull VgoGoVersionDirectiveStub stub) {
    return new VgoGoVersionDirectiveImpl(stub, this);
  }

  @NotNull
  @Override
  public VgoGoVersionDirectiveStub createStub(@NotNull VgoGoVersionDirective psi, StubElement<? extends PsiElement> parentStub) {
    return new VgoGoVersionDirectiveStub(parentStub, this, psi.getVersion());
  }

  @Override
  public void serialize(@NotNull VgoGoVersionDirectiveStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    // a missing version is stored as an empty string
    dataStream.writeUTFFast(StringUtil.notNullize(stub.getGoVersion()));
  }

  @NotNull
  @Override
  public VgoGoVersionDirectiveStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // nullize turns a stored empty string back into null, so a null version survives the round
    // trip. A version whose text was really empty also comes back as null, while "1.11" is written
    // and read back unchanged.
    String version = StringUtil.nullize(dataStream.readUTFFast());
    return new VgoGoVersionDirectiveStub(parentStub, this, version);
  }

  @NotNull
  @Override
  public String getExternalId() {
    // super.toString() yields the debug name, so the id is "vgo.GO_VERSION_DIRECTIVE". Keep it
    // fixed so that stored stubs still match this type.
    String externalId = "vgo" + "." + super.toString();
    return externalId;
  }

  @Override
  public void indexStub(@NotNull VgoGoVersionDirectiveStub stub, @NotNull IndexSink sink) {
  }
}
