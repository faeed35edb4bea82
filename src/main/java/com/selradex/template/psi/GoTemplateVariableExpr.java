package com.selradex.template.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A variable used as an operand: "$x", or "$" for the template's starting dot.
 */
public class GoTemplateVariableExpr extends GoTemplateExpression {
  public GoTemplateVariableExpr(@NotNull ASTNode node) {
    super(node);
  }

  @Nullable
  @Override
  public PsiReference getReference() {
    // "$" is declared by no action
    return "$".equals(getText()) ? null : new GoTemplateVariableReference(this);
  }
}
