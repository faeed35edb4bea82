/*
 * Abstract base for plus-build PSI nodes, wrapping an AST node so the AND, OR and NOT elements
 * share one parent type.
 */
package com.selradex.inspections.buildTag.plusBuild;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public abstract class GoPlusBuildElement extends ASTWrapperPsiElement {
  public GoPlusBuildElement(@NotNull ASTNode node) {
    super(node);
  }
}
