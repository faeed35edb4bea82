package com.selradex.psi.impl;

import com.selradex.psi.GoBlock;
import com.selradex.psi.GoCommCase;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoLabeledStatement;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoStatementsHolder;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarSpec;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The reference of a name in a short variable declaration: {@code a, err := f()} redeclares (that
 * is, assigns) an err declared earlier in the same block, which is what the name resolves to; a
 * new variable resolves to nothing.
 */
public class GoVarReference extends GoReferenceBase<GoVarDefinition> {
  public GoVarReference(@NotNull GoVarDefinition element) {
    super(element, TextRange.from(element.getIdentifier().getStartOffsetInParent(), element.getIdentifier().getTextLength()));
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    // A fresh variable resolves to nothing; the definition is its own declaration.
    PsiElement target = findRedeclared();
    return target != null ? new ResolveResult[]{new PsiElementResolveResult(target)} : ResolveResult.EMPTY_ARRAY;
  }

  /**
   * The variable of the same block that this name redeclares, or null for a new variable.
   */
  @Nullable
  private PsiElement findRedeclared() {
    String name = myElement.getName();
    if (name == null || "_".equals(name)) return null;
    GoStatement statement = PsiTreeUtil.getParentOfType(myElement, GoStatement.class);
    PsiElement scope = statement != null ? statement.getParent() : null;
    if (!(scope instanceof GoBlock) && !(scope instanceof GoStatementsHolder)) return null;
    // The parameters share the scope of a function body and come before it.
    PsiElement owner = scope.getParent();
    if (scope instanceof GoBlock && (owner instanceof GoFunctionOrMethodDeclaration || owner instanceof GoFunctionLit)) {
      GoVarProcessor processor = new GoVarProcessor(name::equals, myElement, false, false) {
        @Override
        protected boolean crossOff(@NotNull PsiElement e) {
          return super.crossOff(e) || !(e instanceof GoParamDefinition);
        }
      };
      owner.processDeclarations(processor, ResolveState.initial(), scope, myElement);
      if (!processor.getVariants().isEmpty()) return processor.getVariants().get(0);
    }
    // A name is declared once in a scope and later short declarations of it only assign, so the
    // earliest declaration of the name in the block is the one they all redeclare. The walk reads
    // the declarations directly: asking each one whether it is itself a redeclaration would resolve
    // them all again.
    for (PsiElement child = scope.getFirstChild(); child != null && child != statement; child = child.getNextSibling()) {
      GoVarDefinition definition = findDefinition(child, name);
      if (definition != null) return definition;
    }
    return null;
  }

  @Nullable
  private static GoVarDefinition findDefinition(@Nullable PsiElement element, @NotNull String name) {
    if (element instanceof GoLabeledStatement) return findDefinition(((GoLabeledStatement)element).getStatement(), name);
    if (element instanceof GoSimpleStatement) return findDefinition(((GoSimpleStatement)element).getShortVarDeclaration(), name);
    if (element instanceof GoCommCase) return findDefinition(((GoCommCase)element).getRecvStatement(), name);
    if (element instanceof GoStatement && ((GoStatement)element).getVarDeclaration() != null) {
      for (GoVarSpec spec : ((GoStatement)element).getVarDeclaration().getSpecList()) {
        GoVarDefinition definition = findDefinition(spec, name);
        if (definition != null) return definition;
      }
    }
    if (element instanceof GoVarSpec) {
      for (GoVarDefinition definition : ((GoVarSpec)element).getDefinitionList()) {
        if (name.equals(definition.getName())) return definition;
      }
    }
    return null;
  }

  @Override
  public Object @NotNull [] getVariants() {
    return ArrayUtil.EMPTY_OBJECT_ARRAY;
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    myElement.getIdentifier().replace(GoElementFactory.createIdentifierFromText(myElement.getProject(), newElementName));
    return myElement;
  }
}
