/*
 * PSI node for a Go import declaration: the `import` keyword, optional parentheses and the import
 * specs between them. The getters read child tokens and nodes, and adding a spec is left to
 * GoPsiImplUtil, which inserts into this declaration.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoImportDeclaration;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoImportDeclarationImpl extends GoCompositeElementImpl implements GoImportDeclaration {
  public GoImportDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitImportDeclaration(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public List<GoImportSpec> getImportSpecList() {
    // The specs come back in child order; the list is empty when the declaration has none.
    return GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoImportSpec.class);
  }

  @Nullable
  @Override
  public PsiElement getLparen() {
    // Both paren getters return null for the single-spec form, as in `import "fmt"`, and non-null
    // for the grouped form `import ("fmt"; "os")`.
    return findChildByType(GoTypes.LPAREN);
  }

  @Nullable
  @Override
  public PsiElement getRparen() {
    return findChildByType(GoTypes.RPAREN);
  }

  @NotNull
  @Override
  public PsiElement getImport() {
    return notNullChild(findChildByType(GoTypes.IMPORT));
  }

  @NotNull
  @Override
  public GoImportSpec addImportSpec(@NotNull String packagePath, @Nullable String alias, @Nullable GoImportSpec anchor) {
    // alias and anchor may both be null; the returned spec is the one added to this declaration.
    return GoPsiImplUtil.addImportSpec(this, packagePath, alias, anchor);
  }
}
