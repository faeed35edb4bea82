package com.selradex.template.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action, or a control structure from its opening action to its {{end}}.
 */
public abstract class GoTemplateStatement extends ASTWrapperPsiElement {
  public GoTemplateStatement(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The pipeline of the statement's own action, also when a variable declaration or assignment
   * holds it; null for actions without one.
   */
  @Nullable
  public GoTemplatePipeline getPipeline() {
    GoTemplatePipeline pipeline = findChildByClass(GoTemplatePipeline.class);
    if (pipeline != null) return pipeline;
    GoTemplateVarDeclaration declaration = findChildByClass(GoTemplateVarDeclaration.class);
    if (declaration != null) return declaration.getPipeline();
    GoTemplateVarAssignment assignment = findChildByClass(GoTemplateVarAssignment.class);
    return assignment != null ? assignment.getPipeline() : null;
  }
}
