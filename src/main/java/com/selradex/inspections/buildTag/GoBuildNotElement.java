/*
 * A PSI node class for one kind of build expression node, with no behaviour beyond GoBuildElement.
 */
package com.selradex.inspections.buildTag;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * A negated operand, "!a" or "!(...)".
 */
public class GoBuildNotElement extends GoBuildElement {
  public GoBuildNotElement(@NotNull ASTNode node) {
    super(node);
  }
}
