/*
 * Named PSI node for one variable a declaration introduces. Its name is its full text, '$'
 * included, and renaming swaps its first child token for a freshly parsed one.
 */
package com.selradex.template.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

/**
 * A variable declared by ":=", named with its '$'.
 */
public class GoTemplateVarDefinition extends ASTWrapperPsiElement implements PsiNamedElement {
  public GoTemplateVarDefinition(@NotNull ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public String getName() {
    return getText();
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    PsiElement variable = GoTemplateElementFactory.createVariableFromText(getProject(), name);
    // The factory adds a missing '$', so setName("y") gives "$y"; a name that does not lex as one
    // variable throws before the tree changes.
    getNode().replaceChild(getNode().getFirstChildNode(), variable.getNode());
    return this;
  }
}
