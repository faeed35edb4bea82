package com.selradex.template.psi;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action that prints a pipeline or declares or assigns a variable: "{{.Name}}", "{{$x := 1}}".
 */
public class GoTemplatePipelineStatement extends GoTemplateStatement {
  public GoTemplatePipelineStatement(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The declaration of "{{$x := pipeline}}", or null for other actions.
   */
  @Nullable
  public GoTemplateVarDeclaration findDeclaration() {
    return findChildByClass(GoTemplateVarDeclaration.class);
  }
}
