package com.selradex.template.psi;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * The variables of a range: "$e := pipeline" or "$i, $e := pipeline"; with two, the first takes
 * the key or index.
 */
public class GoTemplateRangeVarDeclaration extends GoTemplateVarDeclaration {
  public GoTemplateRangeVarDeclaration(@NotNull ASTNode node) {
    super(node);
  }
}
