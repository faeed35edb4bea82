/*
 * Gives a continue action its own node type; it adds nothing to the statement base.
 */
package com.selradex.template.psi;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * "{{continue}}" inside a range.
 */
public class GoTemplateContinueStatement extends GoTemplateStatement {
  public GoTemplateContinueStatement(@NotNull ASTNode node) {
    super(node);
  }
}
