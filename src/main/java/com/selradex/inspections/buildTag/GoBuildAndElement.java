package com.selradex.inspections.buildTag;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * An "a && b" chain of two or more operands.
 */
public class GoBuildAndElement extends GoBuildElement {
  public GoBuildAndElement(@NotNull ASTNode node) {
    super(node);
  }
}
