/*
 * Wraps an AST node as a GoTimeElement and adds no behavior of its own.
 */
package com.selradex.inspections.time;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class GoTimeText extends GoTimeElement {
  public GoTimeText(@NotNull ASTNode node) {
    super(node);
  }
}
