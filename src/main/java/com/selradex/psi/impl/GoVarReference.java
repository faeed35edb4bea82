package com.selradex.psi.impl;

import com.selradex.psi.GoBlock;
import com.selradex.psi.GoCaseClause;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoStatementsHolder;
import com.selradex.psi.GoVarDefinition;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.List;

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
    if (!(scope instanceof GoBlock) && !(scope instanceof GoCaseClause) && !(scope instanceof GoStatementsHolder)) return null;
    GoVarProcessor processor = new GoVarProcessor(name::equals, myElement, false, true) {
      @Override
      protected boolean crossOff(@NotNull PsiElement e) {
        return super.crossOff(e) || !(e instanceof GoVarDefinition || e instanceof GoParamDefinition);
      }
    };
    // Only the declarations of the block itself count, and the parameters when the block is a
    // function body (they share its scope).
    scope.processDeclarations(processor, ResolveState.initial(), statement, myElement);
    PsiElement owner = scope.getParent();
    if (scope instanceof GoBlock && (owner instanceof GoFunctionOrMethodDeclaration || owner instanceof GoFunctionLit)) {
      owner.processDeclarations(processor, ResolveState.initial(), scope, myElement);
    }
    List<GoNamedElement> variants = processor.getVariants();
    // The nearest earlier declaration wins.
    GoNamedElement result = null;
    for (GoNamedElement variant : variants) {
      if (variant instanceof GoParamDefinition) {
        if (result == null) result = variant;
      }
      else if (result == null || result instanceof GoParamDefinition ||
               variant.getTextRange().getStartOffset() > result.getTextRange().getStartOffset()) {
        result = variant;
      }
    }
    return result;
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
