/*
 * Represents one group in a parameter or result list: names sharing one type, as a, b int, or a
 * bare type. The names and the type are stub children, so they are available without the parse
 * tree. Variadic means the group holds a ... token.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoParameterDeclarationStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoParameterDeclarationImpl extends GoStubbedElementImpl<GoParameterDeclarationStub> implements GoParameterDeclaration {
  public GoParameterDeclarationImpl(@NotNull GoParameterDeclarationStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoParameterDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitParameterDeclaration(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public List<GoParamDefinition> getParamDefinitionList() {
    // Empty for an unnamed parameter, as int in func(int); getArity and getResultType count such a
    // group as one parameter.
    return GoParserPsiTreeUtil.getStubChildrenOfTypeAsList(this, GoParamDefinition.class);
  }

  @Nullable
  @Override
  public GoType getType() {
    // The type shared by every name in the group: int for both a and b in a, b int.
    return GoParserPsiTreeUtil.getStubChildOfType(this, GoType.class);
  }

  @Nullable
  @Override
  public PsiElement getTripleDot() {
    return findChildByType(GoTypes.TRIPLE_DOT);
  }

  @Override
  public boolean isVariadic() {
    // Looks for the ... token in this node; each GoParamDefinition asks its declaration here.
    return GoPsiImplUtil.isVariadic(this);
  }
}
