/*
 * Composite element types built by the plus-build parser, all belonging to GoPlusBuildLanguage: OR
 * for space-separated alternatives, AND for comma-joined terms, NOT for a negated tag and TAG for
 * a single tag.
 */
package com.selradex.inspections.buildTag.plusBuild;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class GoPlusBuildElementType extends IElementType {
  public final static GoPlusBuildElementType OR = new GoPlusBuildElementType("OR");
  public final static GoPlusBuildElementType AND = new GoPlusBuildElementType("AND");
  public final static GoPlusBuildElementType NOT = new GoPlusBuildElementType("NOT");
  public final static GoPlusBuildElementType TAG = new GoPlusBuildElementType("TAG");

  public GoPlusBuildElementType(@NotNull String debugName) {
    super(debugName, GoPlusBuildLanguage.INSTANCE);
  }
}
