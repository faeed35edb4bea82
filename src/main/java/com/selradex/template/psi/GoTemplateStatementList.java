package com.selradex.template.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * The text and actions of a template, or of the body of a control action.
 */
public class GoTemplateStatementList extends ASTWrapperPsiElement {
  public GoTemplateStatementList(@NotNull ASTNode node) {
    super(node);
  }
}
