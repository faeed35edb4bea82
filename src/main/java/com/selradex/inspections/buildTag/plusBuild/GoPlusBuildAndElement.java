/*
 * PSI wrapper for an AND node of a plus-build expression. It adds no behaviour beyond
 * GoPlusBuildElement.
 */
package com.selradex.inspections.buildTag.plusBuild;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class GoPlusBuildAndElement extends GoPlusBuildElement {
  public GoPlusBuildAndElement(@NotNull ASTNode node) {
    super(node);
  }
}
