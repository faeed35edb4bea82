/*
 * Common base of operand nodes, so pipelines and field chains can find operands by this one class.
 */
package com.selradex.template.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * An operand of a command.
 */
public abstract class GoTemplateExpression extends ASTWrapperPsiElement {
  public GoTemplateExpression(@NotNull ASTNode node) {
    super(node);
  }
}
