package com.selradex.template.psi;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * An action with no pipeline: a comment alone, "{{/* ... *&#47;}}".
 */
public class GoTemplateEmptyStatement extends GoTemplateStatement {
  public GoTemplateEmptyStatement(@NotNull ASTNode node) {
    super(node);
  }
}
