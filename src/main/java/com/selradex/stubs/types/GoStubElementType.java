package com.selradex.stubs.types;

import com.selradex.GoLanguage;
import com.selradex.GoTypes;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the Go stub element types. Elements inside a function body get no stub: a body is a
 * lazily parsed block, and nothing declared in it is visible outside the function.
 */
public abstract class GoStubElementType<S extends StubElement<?>, T extends PsiElement> extends IStubElementType<S, T> {
  protected GoStubElementType(@NotNull String debugName) {
    super(debugName, GoLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public String getExternalId() {
    return "go." + super.toString();
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    for (ASTNode parent = node.getTreeParent(); parent != null; parent = parent.getTreeParent()) {
      if (parent.getElementType() == GoTypes.BLOCK) return false;
    }
    return true;
  }

  @Override
  public void indexStub(@NotNull S stub, @NotNull IndexSink sink) {
  }
}
