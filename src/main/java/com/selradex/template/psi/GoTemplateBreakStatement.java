/*
 * Gives a break action its own node type; it adds nothing to the statement base.
 */
package com.selradex.template.psi;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * "{{break}}" inside a range.
 */
public class GoTemplateBreakStatement extends GoTemplateStatement {
  public GoTemplateBreakStatement(@NotNull ASTNode node) {
    super(node);
  }
}
