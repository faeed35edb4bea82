/*
 * Stub element type for the elements of an interface body. A named element is a method and is
 * indexed by fingerprint, its name, a slash and its parameter count. An element without a name
 * embeds another interface and is indexed under the name from its type reference child stub. Name
 * and arity are the only stored data.
 */
package com.selradex.stubs.types;

import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.impl.GoMethodSpecImpl;
import com.selradex.stubs.GoMethodSpecStub;
import com.selradex.stubs.GoTypeReferenceExpressionStub;
import com.selradex.stubs.index.GoMethodSpecFingerprintIndex;
import com.selradex.stubs.index.GoMethodSpecInheritanceIndex;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Type of the elements of an interface: a method is indexed by its fingerprint "Name/arity", an
 * embedded interface by the name of the embedded type.
 */
public class GoMethodSpecStubElementType extends GoNamedStubElementType<GoMethodSpecStub, GoMethodSpec> {
  public GoMethodSpecStubElementType(@NotNull String debugName) {
    super(debugName);
  }

  @Override
  public GoMethodSpec createPsi(@NotNull GoMethodSpecStub stub) {
    return new GoMethodSpecImpl(stub, this);
  }

  @NotNull
  @Override
  public GoMethodSpecStub createStub(@NotNull GoMethodSpec psi, StubElement<? extends PsiElement> parentStub) {
    return new GoMethodSpecStub(parentStub, this, psi.getName(), psi.getArity());
  }

  @Override
  public void serialize(@NotNull GoMethodSpecStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeName(stub.getName());
    // Written order name, then arity, must match deserialize.
    dataStream.writeInt(stub.getArity());
  }

  @NotNull
  @Override
  public GoMethodSpecStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    String name = dataStream.readNameString();
    return new GoMethodSpecStub(parentStub, this, name, dataStream.readInt());
  }

  @Override
  public void indexStub(@NotNull GoMethodSpecStub stub, @NotNull IndexSink sink) {
    String name = stub.getName();
    if (StringUtil.isNotEmpty(name)) {
      sink.occurrence(GoMethodSpecFingerprintIndex.KEY, name + "/" + stub.getArity());
      // A named spec is a method, so it gets no inheritance key.
      return;
    }
    // Scans the children for the first type reference stub and returns after it, whether or not
    // its name was empty.
    for (StubElement<?> child : stub.getChildrenStubs()) {
      if (child instanceof GoTypeReferenceExpressionStub) {
        String typeName = ((GoTypeReferenceExpressionStub)child).getName();
        // Example: an interface embedding Reader is indexed under Reader; the inheritance index
        // later resolves it to rule out same-named types.
        if (StringUtil.isNotEmpty(typeName)) sink.occurrence(GoMethodSpecInheritanceIndex.KEY, typeName);
        return;
      }
    }
  }
}
