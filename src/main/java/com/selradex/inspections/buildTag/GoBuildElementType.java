/*
 * Declares the five composite node types of the build expression tree as shared constants, so node
 * kinds can be told apart by reference.
 */
package com.selradex.inspections.buildTag;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Composite node types made by GoBuildParser; the lexer tokens are in GoBuildToken.
 */
public class GoBuildElementType extends IElementType {
  /**
   * Created once when the class loads; code that builds or inspects the tree uses these instances.
   */
  public final static GoBuildElementType OR = new GoBuildElementType("OR");
  public final static GoBuildElementType AND = new GoBuildElementType("AND");
  public final static GoBuildElementType NOT = new GoBuildElementType("NOT");
  public final static GoBuildElementType PAR = new GoBuildElementType("PAR");
  public final static GoBuildElementType TAG = new GoBuildElementType("TAG");

  public GoBuildElementType(@NotNull String debugName) {
    // Every node type is registered under GoBuildLanguage.
    super(debugName, GoBuildLanguage.INSTANCE);
  }
}
