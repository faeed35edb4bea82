/*
 * Braced statement block node. It extends the lazy block base, so it can be created from an
 * unparsed text buffer as well as from an existing tree node. Its statements are its direct
 * GoStatement children. For name resolution it reuses the scope rules in GoCompositeElementImpl,
 * where a block is one of the elements that opens a scope.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoBlock;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A braced statement block; its statements are parsed from its text when first needed.
 */
public class GoBlockImpl extends GoLazyBlockImpl implements GoBlock {
  /**
   * Lazy form: the element type plus the block's text, which the signature allows to be null.
   */
  public GoBlockImpl(@NotNull IElementType type, @Nullable CharSequence buffer) {
    super(type, buffer);
  }

  public GoBlockImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitBlock(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<GoStatement> getStatementList() {
    // Direct children only, so statements inside nested blocks are not included.
    return GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoStatement.class);
  }

  /**
   * Calls the static helper directly so a block follows the same scope rules as the other Go
   * elements. With a null lastParent the helper offers nothing, so a block's names reach only
   * places inside it.
   */
  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // The statements before the place declare the names visible to it.
    return GoCompositeElementImpl.processDeclarationsDefault(this, processor, state, lastParent, place);
  }
}
