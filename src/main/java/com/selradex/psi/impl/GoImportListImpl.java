/*
 * PSI node for a Go import list, holding the file's import declarations and letting callers append
 * a new import. accept sends Go-aware visitors to visitImportList. The declaration getter returns
 * the GoImportDeclaration children as a list. addImport passes the package path and optional alias
 * to GoPsiImplUtil, which creates the new import spec.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoImportDeclaration;
import com.selradex.psi.GoImportList;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoImportListImpl extends GoCompositeElementImpl implements GoImportList {
  public GoImportListImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitImportList(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<GoImportDeclaration> getImportDeclarationList() {
    List<GoImportDeclaration> declarationList = GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoImportDeclaration.class);
    return declarationList;
  }

  @NotNull
  @Override
  public GoImportSpec addImport(@NotNull String packagePath, @Nullable String alias) {
    // A null alias means the package is imported under no alias, and the returned spec is never
    // null per its contract.
    GoImportSpec result = GoPsiImplUtil.addImport(this, packagePath, alias);
    return result;
  }
}
