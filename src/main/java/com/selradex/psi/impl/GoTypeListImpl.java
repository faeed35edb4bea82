/*
 * Type element that holds several types in order. The result types of a call returning more than
 * one value come as one such list, and GoTypeUtil splits it back into its members. The members are
 * read as stub children.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeList;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoTypeStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoTypeListImpl extends GoTypeImpl implements GoTypeList {
  public GoTypeListImpl(@NotNull GoTypeStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoTypeListImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    // Overrides GoTypeImpl's accept so Go visitors receive visitTypeList instead of visitType.
    visitor.visitTypeList(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public List<GoType> getTypeList() {
    // Stub children in source order. GoTypeUtil.getListOfTypesFromTypeList and
    // getTypesOfExpressions unpack this list.
    return GoParserPsiTreeUtil.getStubChildrenOfTypeAsList(this, GoType.class);
  }
}
