/*
 * One group in a type parameter list that shares a constraint, such as K, V any: the names
 * followed by one type. It is a plain AST element without a stub.
 * GoTypeParametersAwareTypeReference.getTypeParamDefinitions concatenates the definition lists of
 * all groups to get the parameters in declaration order.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeParamDefinition;
import com.selradex.psi.GoTypeParameterDeclaration;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTypeParameterDeclarationImpl extends GoCompositeElementImpl implements GoTypeParameterDeclaration {
  public GoTypeParameterDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitTypeParameterDeclaration(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public List<GoTypeParamDefinition> getTypeParamDefinitionList() {
    // The names of the group in source order; K, V any gives K then V.
    return GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoTypeParamDefinition.class);
  }

  @Nullable
  @Override
  public GoType getType() {
    // The shared constraint, found as the first type child. Callers must handle null.
    return GoParserPsiTreeUtil.getChildOfType(this, GoType.class);
  }
}
