/*
 * Converts between type-reference PSI and a stub that holds one string, the identifier's text.
 * createStub reads that text from the PSI, serialize writes it as a name, deserialize reads it
 * back, and createPsi wraps a stub in the implementation class. The class inherits the base
 * class's empty indexStub and adds no index keys. The base class also skips stub creation for any
 * reference below a block node.
 */
package com.selradex.stubs.types;

import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.impl.GoTypeReferenceExpressionImpl;
import com.selradex.stubs.GoTypeReferenceExpressionStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Type of type references: the stub keeps the referenced name; a qualifier is a child stub.
 */
public class GoTypeReferenceExpressionStubElementType extends GoStubElementType<GoTypeReferenceExpressionStub, GoTypeReferenceExpression> {
  public GoTypeReferenceExpressionStubElementType(@NotNull String debugName) {
    super(debugName);
  }

  @Override
  public GoTypeReferenceExpression createPsi(@NotNull GoTypeReferenceExpressionStub stub) {
    return new GoTypeReferenceExpressionImpl(stub, this);
  }

  @NotNull
  @Override
  public GoTypeReferenceExpressionStub createStub(@NotNull GoTypeReferenceExpression psi, StubElement<? extends PsiElement> parentStub) {
    // Only the identifier's text goes into the stub; serialize and deserialize carry exactly this
    // one field.
    return new GoTypeReferenceExpressionStub(parentStub, this, psi.getIdentifier().getText());
  }

  @Override
  public void serialize(@NotNull GoTypeReferenceExpressionStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    // This single name is all that deserialize reads back. A new stub field would have to be
    // written and read here in the same order.
    dataStream.writeName(stub.getName());
  }

  @NotNull
  @Override
  public GoTypeReferenceExpressionStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new GoTypeReferenceExpressionStub(parentStub, this, dataStream.readNameString());
  }
}
