/*
 * Stub-backed PSI element for a struct type, created from a GoTypeStub or a parsed node. It
 * exposes the struct keyword, the braces and the field declarations as written, and separately the
 * named field definitions computed by GoPsiImplUtil.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoTypeStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoStructTypeImpl extends GoTypeImpl implements GoStructType {
  public GoStructTypeImpl(@NotNull GoTypeStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoStructTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitStructType(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public List<GoFieldDeclaration> getFieldDeclarationList() {
    // One entry per declaration such as a, b int, whereas getFieldDefinitions returns named
    // elements; empty, not null, for struct{}.
    return GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoFieldDeclaration.class);
  }

  /**
   * The struct keyword and opening brace are required, while the closing brace may be missing in
   * incomplete text and then yields null.
   */
  @NotNull
  @Override
  public PsiElement getLbrace() {
    return notNullChild(findChildByType(GoTypes.LBRACE));
  }

  @Nullable
  @Override
  public PsiElement getRbrace() {
    return findChildByType(GoTypes.RBRACE);
  }

  @NotNull
  @Override
  public PsiElement getStruct() {
    return notNullChild(findChildByType(GoTypes.STRUCT));
  }

  @NotNull
  @Override
  public List<GoNamedElement> getFieldDefinitions() {
    return GoPsiImplUtil.getFieldDefinitions(this);
  }
}
