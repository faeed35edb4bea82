/*
 * Operand node for a parenthesised pipeline, which may sit directly under it or inside a variable
 * declaration.
 */
package com.selradex.template.psi;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A parenthesised pipeline used as an operand.
 */
public class GoTemplateParenthesesExpr extends GoTemplateExpression {
  public GoTemplateParenthesesExpr(@NotNull ASTNode node) {
    super(node);
  }

  @Nullable
  public GoTemplatePipeline getPipeline() {
    GoTemplatePipeline pipeline = findChildByClass(GoTemplatePipeline.class);
    if (pipeline != null) return pipeline;
    // A parenthesised "$x := ..." has no direct pipeline child, so the declaration's pipeline is
    // used; the result is null when neither exists.
    GoTemplateVarDeclaration declaration = findChildByClass(GoTemplateVarDeclaration.class);
    return declaration != null ? declaration.getPipeline() : null;
  }
}
