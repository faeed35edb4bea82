package com.selradex.inspections.buildTag;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * Common base of the //go:build expression nodes.
 */
public abstract class GoBuildElement extends ASTWrapperPsiElement {
  public GoBuildElement(@NotNull ASTNode node) {
    super(node);
  }
}
