/*
 * Represents one parameter name in a parameter declaration, as a or b in (a, b int). It has no
 * type or ... token of its own: both come from the enclosing declaration. A variadic parameter is
 * seen as a slice inside the function.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoParamDefinitionStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoParamDefinitionImpl extends GoNamedElementImpl<GoParamDefinitionStub> implements GoParamDefinition {
  public GoParamDefinitionImpl(@NotNull GoParamDefinitionStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoParamDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitParamDefinition(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public PsiElement getIdentifier() {
    // Declared non-null: an unnamed parameter such as int in func(int) has no definition at all.
    return notNullChild(findChildByType(GoTypes.IDENTIFIER));
  }

  @Override
  public boolean isVariadic() {
    // True when the enclosing declaration carries ..., as args in (args ...string).
    return GoPsiImplUtil.isVariadic(this);
  }

  @Nullable
  @Override
  public GoType getGoTypeInner(ResolveState context) {
    // A variadic args ...string has type []string; any other parameter has the declaration's type,
    // int for both a and b in a, b int.
    return GoPsiImplUtil.getGoTypeInner(this, context);
  }
}
