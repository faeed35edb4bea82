package com.selradex.template.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "$x := pipeline", where an if, with or range action or a plain action declares a variable.
 */
public class GoTemplateVarDeclaration extends ASTWrapperPsiElement {
  public GoTemplateVarDeclaration(@NotNull ASTNode node) {
    super(node);
  }

  @NotNull
  public List<GoTemplateVarDefinition> getVarDefinitionList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, GoTemplateVarDefinition.class);
  }

  @Nullable
  public GoTemplatePipeline getPipeline() {
    return findChildByClass(GoTemplatePipeline.class);
  }
}
