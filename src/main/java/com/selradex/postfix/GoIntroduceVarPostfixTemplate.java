package com.selradex.postfix;

import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.codeInsight.template.postfix.templates.StringBasedPostfixTemplate;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declares a variable for the value: `f().var` becomes `v := f()`; a call with several results gets a name for each,
 * `n, err := f()`.
 */
public class GoIntroduceVarPostfixTemplate extends StringBasedPostfixTemplate {
  public GoIntroduceVarPostfixTemplate() {
    super("var", "name := expr", GoPostfixTemplateProvider.selectorTopmost(new GoPostfixTemplateExpressionCondition.GoNonVoidExpression()), null);
  }

  @Override
  public void setVariables(@NotNull com.intellij.codeInsight.template.Template template, @NotNull PsiElement element) {
    List<LinkedHashSet<String>> names = resultNames(element);
    if (names == null) {
      template.addVariable("NAME", new com.intellij.codeInsight.template.impl.MacroCallNode(new com.selradex.editor.template.GoSuggestVariableNameMacro()),
                           new com.intellij.codeInsight.template.impl.ConstantNode("v"), true);
      return;
    }
    // one variable a result, its first suggested name by default and the others to choose from
    for (int i = 0; i < names.size(); i++) {
      template.addVariable("NAME" + i, new com.intellij.codeInsight.template.impl.ConstantNode(ContainerUtil.getFirstItem(names.get(i), "v" + i))
        .withLookupStrings(names.get(i)), true);
    }
  }

  @Override
  public @Nullable String getTemplateString(@NotNull PsiElement element) {
    List<LinkedHashSet<String>> names = resultNames(element);
    if (names == null) return "$NAME$ := $expr$$END$";
    StringBuilder variables = new StringBuilder();
    for (int i = 0; i < names.size(); i++) variables.append(i == 0 ? "" : ", ").append("$NAME").append(i).append('$');
    return variables + " := $expr$$END$";
  }

  /** The names suggested for each result of a call with several results; null for a single value. */
  private static @Nullable List<LinkedHashSet<String>> resultNames(@NotNull PsiElement element) {
    if (!(element instanceof GoCallExpr)) return null;
    List<LinkedHashSet<String>> names = GoNameSuggestionProvider.getSuggestedNamesForCall((GoCallExpr)element, element);
    return names.size() > 1 ? names : null;
  }
}
