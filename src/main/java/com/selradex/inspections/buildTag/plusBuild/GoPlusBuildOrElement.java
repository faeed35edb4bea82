/*
 * PSI wrapper for a node of space-separated alternatives. It adds no behaviour beyond
 * GoPlusBuildElement.
 */
package com.selradex.inspections.buildTag.plusBuild;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class GoPlusBuildOrElement extends GoPlusBuildElement {
  public GoPlusBuildOrElement(@NotNull ASTNode node) {
    super(node);
  }
}
