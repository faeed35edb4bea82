/*
 * Offers a quick fix for a return statement that returns a single call, such as return g(),
 * changing g's result parameters to match the result list of the method that contains the return.
 * getMethod first checks that the containing method, found through getTopLevelMethod, declares a
 * non-void result, and only then resolves the returned call. getExpressions builds the target
 * holders from that containing method's results, not from the returned call.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoReturnStatement;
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

public class GoChangeResultParametersInReturnQuickFix extends GoChangeSignatureFromUsageQuickFix<GoReturnStatement> {
  public GoChangeResultParametersInReturnQuickFix(@NotNull GoReturnStatement element) {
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
    // The result check reads the enclosing method rather than the returned call: a containing
    // function with no results gives nothing to match.
    GoNamedSignatureOwner owner = getTopLevelMethod(location);
    GoSignature signature = ObjectUtils.doIfNotNull(owner, t -> t.getSignature());
    GoResult result = ObjectUtils.doIfNotNull(signature, t -> t.getResult());
    if (result == null || result.isVoid()) {
      return null;
    }
    // getOnlyItem gives null unless exactly one expression is returned; for return g() it is the
    // call g().
    return GoChangeSignatureUtil.resolveMethodFromCall(ContainerUtil.getOnlyItem(location.getExpressionList()));
  }

  @NotNull
  @Override
  protected List<GoParameterInfo> getParameters(@NotNull GoSignature signature) {
    return GoChangeSignatureBuilder.getResultParameters(signature);
  }

  @NotNull
  @Override
  protected List<TypeOwnerHolder> getExpressions(@NotNull GoReturnStatement location) {
    // Throws NullPointerException when no enclosing method or signature is found; getMethod
    // returns null in those cases as well.
    GoNamedSignatureOwner owner = Objects.requireNonNull(getTopLevelMethod(location));
    GoSignature signature = Objects.requireNonNull(owner.getSignature());
    // For an enclosing func() (int, error), the holders come from its two results, which g's
    // results are then matched against.
    return getExpressionsFromResultParameters(signature.getResult());
  }

  @NotNull
  @Override
  protected String getParameterKind(int count) {
    return GoBundle.message("go.fix.change.result.parameters.result.parameter", count);
  }

  @Override
  protected void updateRefactoring(@NotNull GoChangeSignatureBuilder refactoring, @NotNull List<GoParameterInfo> result) {
    refactoring.withResultParameters(result).withActiveTab(1);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.change.result.parameters.in.return.name");
  }
}
