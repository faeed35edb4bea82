package com.selradex.template.psi;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * "{{with pipeline}} ... {{else}} ... {{end}}"; dot is the pipeline's value in the body.
 */
public class GoTemplateWithStatement extends GoTemplateStatement {
  public GoTemplateWithStatement(@NotNull ASTNode node) {
    super(node);
  }
}
