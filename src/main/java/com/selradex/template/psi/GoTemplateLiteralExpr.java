package com.selradex.template.psi;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * An operand that is a literal.
 */
public class GoTemplateLiteralExpr extends GoTemplateExpression {
  public GoTemplateLiteralExpr(@NotNull ASTNode node) {
    super(node);
  }
}
