/*
 * Offers a fix on a Go return statement that rewrites the result parameters of the enclosing
 * top-level function or method to fit the values being returned. It fills in the usage-driven base
 * class. The return statement is the location. The declaration is found by walking up the tree,
 * stopping at function literals. The signature's result list is compared with the returned
 * expressions, and the builder receives the new result list.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoReturnStatement;
import com.selradex.psi.GoSignature;
import com.selradex.refactor.changeSignature.GoChangeSignatureBuilder;
import com.selradex.refactor.changeSignature.GoChangeSignatureUtil;
import com.selradex.refactor.changeSignature.GoParameterInfo;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoChangeResultParametersQuickFix extends GoChangeSignatureFromUsageQuickFix<GoReturnStatement> {
  public GoChangeResultParametersQuickFix(@NotNull GoReturnStatement element) {
    super(element);
  }

  @Nullable
  @Override
  protected GoReturnStatement getLocation(@NotNull PsiElement element) {
    return ObjectUtils.tryCast(element, GoReturnStatement.class);
  }

  @Nullable
  @Override
  protected GoNamedSignatureOwner getMethod(@NotNull GoReturnStatement location) {
    return getTopLevelMethod(location);
  }

  @NotNull
  @Override
  protected List<GoParameterInfo> getParameters(@NotNull GoSignature signature) {
    return GoChangeSignatureBuilder.getResultParameters(signature);
  }

  @NotNull
  @Override
  protected List<TypeOwnerHolder> getExpressions(@NotNull GoReturnStatement location) {
    // A return whose expression list qualifies as a single call has that call's result
    // declarations checked first.
    GoParameters resultParameters = GoChangeSignatureUtil.getResultParametersFromSingleCall(location.getExpressionList());
    // The call's result declarations supply the types only when there is more than one
    // declaration. A call with one result declaration falls through and counts as a single
    // expression.
    if (resultParameters != null && resultParameters.getParameterDeclarationList().size() > 1) {
      return getExpressionsFromParameters(resultParameters);
    }
    // Each returned expression is wrapped in order, so position i here is compared with result
    // parameter i.
    return StreamEx.of(location.getExpressionList()).map(TypeOwnerHolder::new).toList();
  }

  @NotNull
  @Override
  protected String getParameterKind(int count) {
    return GoBundle.message("go.fix.change.result.parameters.result.parameter", count);
  }

  @Override
  protected void updateRefactoring(@NotNull GoChangeSignatureBuilder refactoring, @NotNull List<GoParameterInfo> result) {
    // The computed list replaces the result parameters rather than the input parameters, and tab
    // index 1 of the builder is selected.
    refactoring
      .withResultParameters(result)
      .withActiveTab(1);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.change.result.parameters.name");
  }
}
