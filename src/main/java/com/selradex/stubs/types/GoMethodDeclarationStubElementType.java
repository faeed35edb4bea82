/*
 * Stub element type for method declarations. The stub keeps the method name, the receiver's base
 * type name as written and the parameter count. From these, indexStub writes the all-names keys
 * from the base class, a receiver key into the method index and a fingerprint key into the
 * fingerprint index.
 */
package com.selradex.stubs.types;

import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.impl.GoMethodDeclarationImpl;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.stubs.GoMethodDeclarationStub;
import com.selradex.stubs.index.GoMethodFingerprintIndex;
import com.selradex.stubs.index.GoMethodIndex;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Type of method declarations. A method is indexed under "package.Type" of its receiver and under
 * its fingerprint "Name/arity".
 */
public class GoMethodDeclarationStubElementType extends GoNamedStubElementType<GoMethodDeclarationStub, GoMethodDeclaration> {
  public GoMethodDeclarationStubElementType(@NotNull String debugName) {
    super(debugName);
  }

  @Override
  protected boolean isPackageLevel(@NotNull GoMethodDeclarationStub stub) {
    // A method is package-level only when its parent stub is the file stub.
    return isUnderFile(stub, 1);
  }

  @Override
  public GoMethodDeclaration createPsi(@NotNull GoMethodDeclarationStub stub) {
    return new GoMethodDeclarationImpl(stub, this);
  }

  @NotNull
  @Override
  public GoMethodDeclarationStub createStub(@NotNull GoMethodDeclaration psi, StubElement<? extends PsiElement> parentStub) {
    GoTypeReferenceExpression reference = GoPsiImplUtil.findTypeReference(psi.getReceiverType());
    // Keeps the identifier text as written, with no resolution; it is null when no type reference
    // is found.
    String typeName = reference != null ? reference.getIdentifier().getText() : null;
    return new GoMethodDeclarationStub(parentStub, this, psi.getName(), typeName, GoPsiImplUtil.getArity(psi));
  }

  @Override
  public void serialize(@NotNull GoMethodDeclarationStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeName(stub.getName());
    dataStream.writeName(stub.getTypeName());
    // The write order of name, type name and arity must match deserialize.
    dataStream.writeInt(stub.getArity());
  }

  @NotNull
  @Override
  public GoMethodDeclarationStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    String name = dataStream.readNameString();
    String typeName = dataStream.readNameString();
    return new GoMethodDeclarationStub(parentStub, this, name, typeName, dataStream.readInt());
  }

  @Override
  public void indexStub(@NotNull GoMethodDeclarationStub stub, @NotNull IndexSink sink) {
    // The base class adds the all-names entries first; the keys below are added on top of them.
    super.indexStub(stub, sink);
    String typeName = stub.getTypeName();
    if (StringUtil.isNotEmpty(typeName)) {
      String packageName = getPackageName(stub);
      // Example: type Client in package http gives key http.Client; in a file with no package name
      // the key is just Client.
      sink.occurrence(GoMethodIndex.KEY, StringUtil.isEmpty(packageName) ? typeName : packageName + "." + typeName);
    }
    String name = stub.getName();
    // Example: Read with one parameter gives Read/1; a method with an empty name gets no
    // fingerprint key.
    if (StringUtil.isNotEmpty(name)) sink.occurrence(GoMethodFingerprintIndex.KEY, name + "/" + stub.getArity());
  }
}
