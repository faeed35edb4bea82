/*
 * Offers a quick fix for a call passed as the sole argument of another call, such as f(g()), that
 * changes the inner function g's result parameters to match the outer function f's parameters.
 * getMethod resolves the outer callee, returns null when it declares no parameters, and only then
 * resolves the inner call. getExpressions reads the outer callee's parameter list as the targets.
 * Both methods resolve the outer call on their own, so getExpressions depends on that resolution
 * succeeding just as it did in getMethod.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoSignature;
import com.selradex.refactor.changeSignature.GoChangeSignatureBuilder;
import com.selradex.refactor.changeSignature.GoChangeSignatureUtil;
import com.selradex.refactor.changeSignature.GoParameterInfo;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoChangeResultParametersInCallQuickFix extends GoChangeSignatureFromUsageQuickFix<GoCallExpr> {
  public GoChangeResultParametersInCallQuickFix(@NotNull GoCallExpr element) {
    super(element);
  }

  @Nullable
  @Override
  protected GoCallExpr getLocation(@NotNull PsiElement element) {
    return ObjectUtils.tryCast(element, GoCallExpr.class);
  }

  @Nullable
  @Override
  protected GoNamedSignatureOwner getMethod(@NotNull GoCallExpr location) {
    // Resolves the outer call's function and then its signature; doIfNotNull carries a null
    // through when either step fails.
    GoSignature signature = ObjectUtils.doIfNotNull(GoChangeSignatureUtil.resolveMethodFromCall(location), t -> t.getSignature());
    GoParameters parameters = ObjectUtils.doIfNotNull(signature, t -> t.getParameters());
    // An outer callee with zero parameter declarations gives the inner results nothing to match,
    // so no method is returned.
    if (parameters == null || parameters.getParameterDeclarationList().size() == 0) {
      return null;
    }
    // the outer callee takes parameters: resolve the call passed as its only argument
    return GoChangeSignatureUtil.resolveMethodFromCall(ContainerUtil.getOnlyItem(location.getArgumentList().getExpressionList()));
  }

  @NotNull
  @Override
  protected List<GoParameterInfo> getParameters(@NotNull GoSignature signature) {
    return GoChangeSignatureBuilder.getResultParameters(signature);
  }

  @NotNull
  @Override
  protected List<TypeOwnerHolder> getExpressions(@NotNull GoCallExpr location) {
    // Throws NullPointerException if the outer callee, its signature or its parameters are
    // missing; getMethod returns null in those same cases.
    GoNamedSignatureOwner method = Objects.requireNonNull(GoChangeSignatureUtil.resolveMethodFromCall(location));
    GoSignature signature = Objects.requireNonNull(method.getSignature());
    // For f(a int, b string) the holders come from f's two declared parameters, which g's results
    // are then matched against.
    return getExpressionsFromParameters(Objects.requireNonNull(signature.getParameters()));
  }

  @NotNull
  @Override
  protected String getParameterKind(int count) {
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
    return GoBundle.message("go.fix.change.result.parameters.in.call.name");
  }
}
