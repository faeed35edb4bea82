/*
 * PSI wrapper for a single tag node, adding nothing to GoBuildElement.
 */
package com.selradex.inspections.buildTag;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class GoBuildTagElement extends GoBuildElement {
  public GoBuildTagElement(@NotNull ASTNode node) {
    super(node);
  }
}
