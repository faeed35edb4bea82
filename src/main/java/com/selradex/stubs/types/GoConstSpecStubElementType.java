package com.selradex.stubs.types;

import com.selradex.psi.GoConstSpec;
import com.selradex.psi.impl.GoConstSpecImpl;
import com.selradex.stubs.GoConstSpecStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Type of const specs. The stub keeps the texts of the values; a spec without values repeats those
 * of the spec before it, which is worked out from the stubs of both.
 */
public class GoConstSpecStubElementType extends GoStubElementType<GoConstSpecStub, GoConstSpec> {
  public GoConstSpecStubElementType(@NotNull String debugName) {
    super(debugName);
  }

  @Override
  public GoConstSpec createPsi(@NotNull GoConstSpecStub stub) {
    return new GoConstSpecImpl(stub, this);
  }

  @NotNull
  @Override
  public GoConstSpecStub createStub(@NotNull GoConstSpec psi, StubElement<? extends PsiElement> parentStub) {
    return new GoConstSpecStub(parentStub, this, GoVarSpecStubElementType.texts(psi.getExpressionList()));
  }

  @Override
  public void serialize(@NotNull GoConstSpecStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    GoVarSpecStubElementType.writeTexts(stub.getExpressionTexts(), dataStream);
  }

  @NotNull
  @Override
  public GoConstSpecStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new GoConstSpecStub(parentStub, this, GoVarSpecStubElementType.readTexts(dataStream));
  }
}
