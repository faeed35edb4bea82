package com.selradex.template.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * One literal token: a function name, ".", a string, character or number constant, true, false or
 * nil.
 */
public class GoTemplateLiteral extends ASTWrapperPsiElement {
  public GoTemplateLiteral(@NotNull ASTNode node) {
    super(node);
  }
}
