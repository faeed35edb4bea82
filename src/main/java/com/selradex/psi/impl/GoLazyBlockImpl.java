/*
 * Base for brace-delimited blocks whose contents are parsed lazily from an element type and raw
 * text. Besides the brace accessors, it collects the names declared directly in the block. These
 * come from var, const and type declarations in statements and from short variable declarations in
 * simple statements. The name set is cached on the element with the element itself as the
 * dependency.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoVarOrConstDeclaration;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LazyParseablePsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoLazyBlockImpl extends LazyParseablePsiElement implements GoCompositeElement {

  public GoLazyBlockImpl(@NotNull IElementType type, @Nullable CharSequence buffer) {
    super(type, buffer);
  }

  public GoLazyBlockImpl(ASTNode node) {
    // Only the node's type and text are copied, so this element's children come from parsing that
    // text again.
    super(node.getElementType(), node.getText());
  }

  @NotNull
  public PsiElement getLbrace() {
    ASTNode child = findChildByType(GoTypes.LBRACE);
    PsiElement result = child != null ? child.getPsi() : null;
    // The opening brace is treated as mandatory, and when assertions are on, a missing one fails
    // with the block text and the parent's text.
    assert result != null : getText() + "\n parent=" + getParent().getText();
    return result;
  }

  @Nullable
  public PsiElement getRbrace() {
    // Unlike the left brace, a missing right brace is not asserted and is returned as null.
    ASTNode child = findChildByType(GoTypes.RBRACE);
    return child != null ? child.getPsi() : null;
  }

  @Override
  public String toString() {
    return getNode().getElementType().toString();
  }

  @NotNull
  public Set<String> getNamedElements() {
    // Only names are kept, so a name declared twice in the block appears once in the set.
    return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(
      ContainerUtil.map2Set(calcNamedElements(), named -> named.getName()), this));
  }

  @NotNull
  private List<GoNamedElement> calcNamedElements() {
    // Only direct children are walked, so declarations inside nested blocks are skipped. Each
    // statement is expanded into its declarations, then each declaration into its type specs or
    // definitions.
    return GoPsiTreeUtil
      .goTraverser().children(this)
      .flatMap(o -> (o instanceof GoSimpleStatement ? ContainerUtil.<PsiElement>createMaybeSingletonList(((GoSimpleStatement)o).getShortVarDeclaration())
                     : o instanceof GoStatement ? new SmartList<PsiElement>(((GoStatement)o).getVarDeclaration(), ((GoStatement)o).getConstDeclaration(), ((GoStatement)o).getTypeDeclaration())
                     : Collections.<PsiElement>emptyList()))
      .flatMap(o -> {
        if (o instanceof GoTypeDeclaration) return ((GoTypeDeclaration)o).getTypeSpecList();
        if (o instanceof GoVarOrConstDeclaration) {
          // collect the definitions of every spec in the declaration
          List<GoVarOrConstDefinition> result = new SmartList<>();
          for (GoVarOrConstSpec<?> spec : (List<GoVarOrConstSpec<?>>)((GoVarOrConstDeclaration)o).getSpecList()) {
            result.addAll((Collection<? extends GoVarOrConstDefinition>)spec.getDefinitionList());
          }
          return result;
        }
        if (o instanceof GoShortVarDeclaration) return ((GoShortVarDeclaration)o).getDefinitionList();
        return null;
      })
      .filter(GoNamedElement.class).toList();
  }
}
