/*
 * Offers a quick fix for a variable specification initialised by a single call, such as var a, b =
 * g(), changing g's result parameters to fit the declared variables. It follows the same steps as
 * the assignment fix, except that the target holders come from the specification's variable
 * definitions rather than from left-hand expressions.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoVarSpec;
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

public class GoChangeResultParametersInVarSpecQuickFix extends GoChangeSignatureFromUsageQuickFix<GoVarSpec> {
  public GoChangeResultParametersInVarSpecQuickFix(@NotNull GoVarSpec element) {
    super(element);
  }

  @Nullable
  @Override
  protected GoVarSpec getLocation(@NotNull PsiElement element) {
    // Yields null for any element that is not a variable specification.
    return ObjectUtils.tryCast(element, GoVarSpec.class);
  }

  @Nullable
  @Override
  protected GoNamedSignatureOwner getMethod(@NotNull GoVarSpec location) {
    // getOnlyItem gives null unless exactly one initialiser is present; var a, b = x, y has two,
    // while var a, b = g() yields the call g().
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
  protected List<TypeOwnerHolder> getExpressions(@NotNull GoVarSpec location) {
    // Each defined name becomes one holder in declaration order, so var a, b = g() produces two
    // holders, one per result g should return.
    return StreamEx.of(location.getDefinitionList()).map(TypeOwnerHolder::new).toList();
  }

  @NotNull
  @Override
  protected String getParameterKind(int count) {
    return GoBundle.message("go.fix.change.result.parameters.result.parameter", count);
  }

  @Override
  protected void updateRefactoring(@NotNull GoChangeSignatureBuilder refactoring, @NotNull List<GoParameterInfo> result) {
    // Installs the new result list and sets the builder's active tab index to 1, as the other
    // result-parameter fixes do.
    refactoring.withResultParameters(result).withActiveTab(1);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.change.result.parameters.in.variable.specification.name");
  }
}
