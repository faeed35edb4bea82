package com.selradex.template.psi;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * "{{if pipeline}} ... {{else if pipeline}} ... {{else}} ... {{end}}".
 */
public class GoTemplateIfStatement extends GoTemplateStatement {
  public GoTemplateIfStatement(@NotNull ASTNode node) {
    super(node);
  }
}
