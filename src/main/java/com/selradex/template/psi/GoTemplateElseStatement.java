package com.selradex.template.psi;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * An {{else}}, {{else if ...}} or {{else with ...}} branch with its body.
 */
public class GoTemplateElseStatement extends GoTemplateStatement {
  public GoTemplateElseStatement(@NotNull ASTNode node) {
    super(node);
  }
}
