package com.selradex.template.psi;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * "{{template \"name\" [pipeline]}}": runs a named template.
 */
public class GoTemplateTemplateStatement extends GoTemplateStatement {
  public GoTemplateTemplateStatement(@NotNull ASTNode node) {
    super(node);
  }
}
