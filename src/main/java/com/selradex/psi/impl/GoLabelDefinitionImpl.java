/*
 * PSI element for a Go label definition. It can be built either from a stub or from a parsed AST
 * node, and it exposes its name token as the identifier child. It routes Go visitors to
 * visitLabelDefinition.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoLabelDefinition;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoLabelDefinitionStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

public class GoLabelDefinitionImpl extends GoNamedElementImpl<GoLabelDefinitionStub> implements GoLabelDefinition {
  /**
   * Used when the element is restored from stub data rather than a parse tree.
   */
  public GoLabelDefinitionImpl(@NotNull GoLabelDefinitionStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoLabelDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitLabelDefinition(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Go visitors get the typed callback, and other visitors use the inherited behaviour.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public PsiElement getIdentifier() {
    // Looks up the IDENTIFIER child and passes it through notNullChild to back the @NotNull return
    // contract.
    return notNullChild(findChildByType(GoTypes.IDENTIFIER));
  }
}
