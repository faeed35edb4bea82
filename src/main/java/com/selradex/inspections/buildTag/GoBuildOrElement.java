package com.selradex.inspections.buildTag;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * An "a || b" chain of two or more operands.
 */
public class GoBuildOrElement extends GoBuildElement {
  public GoBuildOrElement(@NotNull ASTNode node) {
    super(node);
  }
}
