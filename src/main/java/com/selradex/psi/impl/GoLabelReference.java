/*
 * Resolves a label name used by break, continue or goto to a label definition in the same
 * function. getLabels finds the nearest enclosing function literal or declaration, collects every
 * labeled statement in its body, and keeps only those whose own nearest enclosing function is that
 * same one. multiResolve matches names against that list, getVariants offers the whole list for
 * completion, and renaming swaps the identifier token.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoBlock;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoLabelDefinition;
import com.selradex.psi.GoLabelRef;
import com.selradex.psi.GoLabeledStatement;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The reference of a label in break, continue and goto. Labels have function scope: a label is
 * found anywhere in the body of the enclosing function, but not inside nested function literals.
 */
public class GoLabelReference extends GoReferenceBase<GoLabelRef> {
  public GoLabelReference(@NotNull GoLabelRef element) {
    // The range covers only the identifier inside the label reference, so highlighting and
    // renaming touch just the name.
    super(element, TextRange.from(element.getIdentifier().getStartOffsetInParent(), element.getIdentifier().getTextLength()));
  }

  @NotNull
  private List<GoLabelDefinition> getLabels() {
    // The innermost function literal or declaration wins, so inside a closure the closure's body
    // is searched, not the outer function.
    PsiElement function = PsiTreeUtil.getParentOfType(myElement, GoFunctionLit.class, GoFunctionOrMethodDeclaration.class);
    GoBlock body = function instanceof GoFunctionLit ? ((GoFunctionLit)function).getBlock()
                   : function instanceof GoFunctionOrMethodDeclaration ? ((GoFunctionOrMethodDeclaration)function).getBlock() : null;
    // Outside any function, or in a function with no body, there are no labels to offer or match.
    if (body == null) return List.of();
    List<GoLabelDefinition> result = new ArrayList<>();
    // The search is recursive and also reaches nested function literals; the check below drops
    // their labels.
    for (GoLabeledStatement statement : PsiTreeUtil.findChildrenOfType(body, GoLabeledStatement.class)) {
      // Labels of nested function literals belong to those.
      if (PsiTreeUtil.getParentOfType(statement, GoFunctionLit.class, GoFunctionOrMethodDeclaration.class) == function) {
        result.add(statement.getLabelDefinition());
      }
    }
    return result;
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    String name = myElement.getIdentifier().getText();
    for (GoLabelDefinition definition : getLabels()) {
      // Stops at the first name match in tree order, so duplicate labels resolve to the earliest
      // one only.
      if (name.equals(definition.getName())) return new ResolveResult[]{new PsiElementResolveResult(definition)};
    }
    // An unknown label gives an empty result, so the reference stays unresolved.
    return ResolveResult.EMPTY_ARRAY;
  }

  @Override
  public Object @NotNull [] getVariants() {
    return getLabels().toArray();
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    // The new identifier is created from text and replaces the old token in place; the same label
    // reference element is returned.
    myElement.getIdentifier().replace(GoElementFactory.createIdentifierFromText(myElement.getProject(), newElementName));
    return myElement;
  }
}
