/*
 * Node for giving a declared variable a new value; GoTemplateStatement.getPipeline falls back to
 * this node's pipeline.
 */
package com.selradex.template.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "$x = pipeline": a new value for a declared variable.
 */
public class GoTemplateVarAssignment extends ASTWrapperPsiElement {
  public GoTemplateVarAssignment(@NotNull ASTNode node) {
    super(node);
  }

  @Nullable
  public GoTemplateVariableExpr getVariableExpr() {
    // The assigned variable is an expression, not a definition, so it reaches its declaration
    // through its reference.
    return findChildByClass(GoTemplateVariableExpr.class);
  }

  @Nullable
  public GoTemplatePipeline getPipeline() {
    return findChildByClass(GoTemplatePipeline.class);
  }
}
