package com.selradex.template.psi;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * "{{define \"name\"}} ... {{end}}": a named template.
 */
public class GoTemplateDefineStatement extends GoTemplateStatement {
  public GoTemplateDefineStatement(@NotNull ASTNode node) {
    super(node);
  }
}
