/*
 * A PSI node class for one kind of build expression node; it adds nothing to GoBuildElement.
 */
package com.selradex.inspections.buildTag;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * A parenthesised expression.
 */
public class GoBuildParElement extends GoBuildElement {
  public GoBuildParElement(@NotNull ASTNode node) {
    super(node);
  }
}
