/*
 * PSI wrapper for a negated-tag node. It adds no behaviour beyond GoPlusBuildElement.
 */
package com.selradex.inspections.buildTag.plusBuild;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class GoPlusBuildNotElement extends GoPlusBuildElement {
  public GoPlusBuildNotElement(@NotNull ASTNode node) {
    super(node);
  }
}
