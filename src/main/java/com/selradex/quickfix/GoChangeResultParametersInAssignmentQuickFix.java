/*
 * Offers a quick fix for a Go assignment whose right-hand side is a single call, such as a, b =
 * g(), that changes g's result parameters to fit the assigned targets. Each overridden hook
 * supplies one piece: the statement is located, its one right-hand call is resolved, the callee's
 * current results are read as parameter infos, the left-hand expressions are wrapped as type
 * holders, and the builder receives the new result list.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoSignature;
import com.selradex.refactor.changeSignature.GoChangeSignatureBuilder;
import com.selradex.refactor.changeSignature.GoChangeSignatureUtil;
import com.selradex.refactor.changeSignature.GoParameterInfo;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoChangeResultParametersInAssignmentQuickFix extends GoChangeSignatureFromUsageQuickFix<GoAssignmentStatement> {
  public GoChangeResultParametersInAssignmentQuickFix(@NotNull GoAssignmentStatement element) {
    super(element);
  }

  @Nullable
  @Override
  protected GoAssignmentStatement getLocation(@NotNull PsiElement element) {
    // Yields null for any element that is not an assignment statement.
    return ObjectUtils.tryCast(element, GoAssignmentStatement.class);
  }

  @Nullable
  @Override
  protected GoNamedSignatureOwner getMethod(@NotNull GoAssignmentStatement location) {
    // getOnlyItem gives null unless the right-hand side holds exactly one expression; with a, b =
    // g() it is the call g(), while a, b = x, y gives null.
    GoExpression expression = ContainerUtil.getOnlyItem(location.getExpressionList());
    return GoChangeSignatureUtil.resolveMethodFromCall(expression);
  }

  @NotNull
  @Override
  protected List<GoParameterInfo> getParameters(@NotNull GoSignature signature) {
    return GoChangeSignatureBuilder.getResultParameters(signature);
  }

  @NotNull
  @Override
  protected List<TypeOwnerHolder> getExpressions(@NotNull GoAssignmentStatement location) {
    // Each left-hand expression becomes one holder in source order, so a, b = g() gives two
    // holders, one per wanted result.
    return StreamEx.of(location.getLeftHandExprList().getExpressionList()).map(TypeOwnerHolder::new).toList();
  }

  @NotNull
  @Override
  protected String getParameterKind(int count) {
    // The count is handed to the bundle message as its argument.
    return GoBundle.message("go.fix.change.result.parameters.result.parameter", count);
  }

  @Override
  protected void updateRefactoring(@NotNull GoChangeSignatureBuilder refactoring, @NotNull List<GoParameterInfo> result) {
    // Installs the new result list and passes 1 as the builder's active tab index.
    refactoring.withResultParameters(result).withActiveTab(1);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.change.result.parameters.in.assignment.name");
  }
}
