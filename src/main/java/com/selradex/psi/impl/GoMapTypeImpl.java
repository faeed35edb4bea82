/*
 * PSI node for a Go map type such as `map[string]int`, built from a stub or from the syntax tree.
 * Both key and value types come through one stub-aware child list, and picking the key or value
 * out of it is left to GoPsiImplUtil.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoMapType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoTypeStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoMapTypeImpl extends GoTypeImpl implements GoMapType {
  /**
   * Stub-backed constructor, used when the node is rebuilt from an index rather than parsed
   * source.
   */
  public GoMapTypeImpl(@NotNull GoTypeStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoMapTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitMapType(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public List<GoType> getTypeList() {
    // Holds key and value types together in order, so `map[string]int` gives `[string, int]`;
    // fewer entries appear in unfinished code.
    return GoParserPsiTreeUtil.getStubChildrenOfTypeAsList(this, GoType.class);
  }

  @NotNull
  @Override
  public PsiElement getLbrack() {
    return notNullChild(findChildByType(GoTypes.LBRACK));
  }

  @Nullable
  @Override
  public PsiElement getRbrack() {
    // Null while the closing bracket is missing, as in `map[string`.
    return findChildByType(GoTypes.RBRACK);
  }

  @NotNull
  @Override
  public PsiElement getMap() {
    return notNullChild(findChildByType(GoTypes.MAP));
  }

  @Nullable
  @Override
  public GoType getKeyType() {
    // Delegated rather than read from a fixed list position, so a short or unfinished type list is
    // handled outside this class.
    return GoPsiImplUtil.getKeyType(this);
  }

  @Nullable
  @Override
  public GoType getValueType() {
    return GoPsiImplUtil.getValueType(this);
  }
}
