/*
 * Quick fix that changes the parameter list of a called Go function to match the arguments at one
 * call site. It fills in the hooks of GoChangeSignatureFromUsageQuickFix for a GoCallExpr.
 * getLocation picks the call and getMethod resolves its target. getParameters reads the current
 * parameters, and getExpressions turns the arguments into typed holders. updateRefactoring writes
 * the resulting parameter list into the signature builder.
 */
package com.selradex.quickfix;

import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.fake.GoFakeTypeOwner;
import com.selradex.refactor.changeSignature.GoChangeSignatureBuilder;
import com.selradex.refactor.changeSignature.GoChangeSignatureUtil;
import com.selradex.refactor.changeSignature.GoParameterInfo;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoChangeParametersQuickFix extends GoChangeSignatureFromUsageQuickFix<GoCallExpr> {
  public GoChangeParametersQuickFix(@NotNull GoCallExpr element) {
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
    // The resolved function is turned into null when it has a signature and
    // getMethodExpressionType also finds a type for the call; otherwise it is returned, possibly
    // null.
    GoNamedSignatureOwner method = GoChangeSignatureUtil.resolveMethodFromCall(location);
    GoSignature signature = ObjectUtils.doIfNotNull(method, GoSignatureOwner::getSignature);
    return signature != null && GoChangeSignatureUtil.getMethodExpressionType(location) != null ? null : method;
  }

  @NotNull
  @Override
  protected List<GoParameterInfo> getParameters(@NotNull GoSignature signature) {
    return GoChangeSignatureBuilder.getParameters(signature);
  }

  @NotNull
  @Override
  protected List<TypeOwnerHolder> getExpressions(@NotNull GoCallExpr location) {
    List<GoExpression> expressions = location.getArgumentList().getExpressionList();
    // Non-null when the arguments form a single call whose results feed the parameters, e.g.
    // `g(f())` where f returns two values.
    GoParameters resultParameters = GoChangeSignatureUtil.getResultParametersFromSingleCall(expressions);
    if (resultParameters != null) {
      List<TypeOwnerHolder> holders = getExpressionsFromParameters(resultParameters);
      // Only more than one result takes this path; a single result falls through to the
      // per-argument mapping below.
      if (holders.size() > 1) {
        return holders;
      }
    }
    return StreamEx.of(expressions).map(expression -> {
      PsiElement next = PsiTreeUtil.skipWhitespacesAndCommentsForward(expression);
      // An argument followed by `...` is spread into a variadic parameter, so its element type is
      // used, e.g. `xs...` with xs of type []int gives int, and the holder is flagged true.
      if (next != null && next.getNode().getElementType() == GoTypes.TRIPLE_DOT) {
        GoType type = ObjectUtils.doIfCast(expression.getGoType(null), GoArrayOrSliceType.class, GoArrayOrSliceType::getType);
        if (type != null) {
          GoFakeTypeOwner typeOwner = new GoFakeTypeOwner(expression.getManager(), type, expression.getContainingFile());
          return new TypeOwnerHolder(typeOwner, true);
        }
      }
      // Without `...`, or when the argument's type is not an array or slice, the argument itself
      // supplies the type.
      return new TypeOwnerHolder(expression);
    }).toList();
  }

  @NotNull
  @Override
  protected String getParameterKind(int count) {
    return GoBundle.message("go.fix.change.parameters.parameter", count);
  }

  @Override
  protected void updateRefactoring(@NotNull GoChangeSignatureBuilder refactoring, @NotNull List<GoParameterInfo> result) {
    // This fix sets only the parameter list on the builder.
    refactoring.withParameters(result);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.change.parameters.name");
  }
}
