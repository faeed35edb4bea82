/*
 * Completes a return statement that has fewer values than its enclosing function's result list.
 * applyFix finds the nearest signature owner above the statement, splits its result type into a
 * list of types, and asks the return completion contributor for placeholder values for the types
 * not yet covered. The existing expression texts and these placeholders are joined with commas
 * into a new return statement. That statement replaces the old one and is then reformatted.
 */
package com.selradex.quickfix;

import com.selradex.completion.GoReturnCompletionContributor;
import com.selradex.formatter.GoFormatterUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoReturnStatement;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoTypeUtil;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoAddMissingReturnValuesQuickFix implements LocalQuickFix {
  @Nls
  @NotNull
  static String getQuickFixName() {
    return GoBundle.message("go.fix.add.missing.return.value.name");
  }

  @NotNull
  @Nls(capitalization = Nls.Capitalization.Sentence)
  public String getFamilyName() {
    return getQuickFixName();
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    if (!(element instanceof GoReturnStatement) || !element.isValid()) return;

    GoReturnStatement returnStatement = (GoReturnStatement)element;
    GoSignatureOwner signatureOwner = PsiTreeUtil.getParentOfType(returnStatement, GoSignatureOwner.class);
    GoType resultType = signatureOwner != null ? signatureOwner.getResultType() : null;
    if (resultType == null) return;

    List<GoType> typeList = GoTypeUtil.getListOfTypesFromTypeList(resultType);
    List<GoExpression> expressionList = returnStatement.getExpressionList();
    // Missing values are taken by position from the tail. With result (int, string, error) and a
    // return of 1, the sublist from index 1 to 3 covers string and error. A statement that already
    // holds as many values as there are types, or more, is left alone.
    if (expressionList.size() >= typeList.size()) return;

    final List<String> missingExpressions =
      GoReturnCompletionContributor.getReturnValues(typeList.subList(expressionList.size(), typeList.size()));
    final List<String> expressionTextList =
      ContainerUtil.concat(ContainerUtil.map(expressionList, PsiElement::getText), missingExpressions);

    GoFormatterUtil.reformat(returnStatement.replace(GoElementFactory.createReturnStatement(project, StringUtil.join(expressionTextList, ", "))));
  }
}
