/*
 * PSI element for a single build tag, created for TAG nodes; it adds nothing to its base class.
 */
package com.selradex.inspections.buildTag.plusBuild;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class GoPlusBuildTagElement extends GoPlusBuildElement {
  public GoPlusBuildTagElement(@NotNull ASTNode node) {
    super(node);
  }
}
