package com.selradex.template.psi;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * "{{block \"name\" pipeline}} ... {{end}}": defines a template and runs it with the pipeline as
 * dot.
 */
public class GoTemplateBlockStatement extends GoTemplateStatement {
  public GoTemplateBlockStatement(@NotNull ASTNode node) {
    super(node);
  }
}
