/*
 * Base PSI class for tag-language nodes; it wraps an AST node and adds no behaviour.
 */
package com.selradex.inspections.tag;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class GoTagElement extends ASTWrapperPsiElement {
  public GoTagElement(@NotNull ASTNode node) {
    super(node);
  }
}
