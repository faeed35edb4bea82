/*
 * PSI element for each non-text layout node created by the parser definition.
 */
package com.selradex.inspections.time;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class GoTimePlaceholder extends GoTimeElement {
  public GoTimePlaceholder(@NotNull ASTNode node) {
    super(node);
  }
}
