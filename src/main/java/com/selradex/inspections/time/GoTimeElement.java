/*
 * Plain PSI element for GoTime tree nodes; it wraps its AST node without adding behaviour.
 */
package com.selradex.inspections.time;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class GoTimeElement extends ASTWrapperPsiElement {
  public GoTimeElement(@NotNull ASTNode node) {
    super(node);
  }
}
