package com.selradex.template.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Commands joined by '|'; the operands of all commands are children, in order.
 */
public class GoTemplatePipeline extends ASTWrapperPsiElement {
  public GoTemplatePipeline(@NotNull ASTNode node) {
    super(node);
  }

  @NotNull
  public List<GoTemplateExpression> getExpressionList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, GoTemplateExpression.class);
  }
}
