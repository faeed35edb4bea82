package com.selradex.template.psi;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * "{{range [$i, $e :=] pipeline}} ... {{else}} ... {{end}}"; dot is each element in the body.
 */
public class GoTemplateRangeStatement extends GoTemplateStatement {
  public GoTemplateRangeStatement(@NotNull ASTNode node) {
    super(node);
  }
}
