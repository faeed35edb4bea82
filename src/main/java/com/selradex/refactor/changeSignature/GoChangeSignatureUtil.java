/*
 * Helpers for change-signature that find the function or method a call resolves to and read
 * parameter and result lists from signatures. resolveMethodFromCall narrows the call step by step
 * and gives null at the first element of the wrong kind. getResultParametersFromSingleCall builds
 * on it: from a list holding one call it follows the signature to the result parameter list.
 */
package com.selradex.refactor.changeSignature;

import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoResolvable;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoChangeSignatureUtil {
  @Nullable
  public static GoParameters getResultParametersFromSingleCall(@NotNull List<GoExpression> expressions) {
    // getOnlyItem gives null unless the list holds exactly one expression, and
    // resolveMethodFromCall turns that null into null, so two expressions or none yield no
    // parameters.
    GoNamedSignatureOwner method = resolveMethodFromCall(ContainerUtil.getOnlyItem(expressions));
    // Each doIfNotNull stops at a null link, so a method with no signature, no result or no result
    // parameter list gives null instead of throwing.
    return ObjectUtils.doIfNotNull(ObjectUtils.doIfNotNull(ObjectUtils.doIfNotNull(method, GoSignatureOwner::getSignature),
                                                           GoSignature::getResult),
                                   GoResult::getParameters);
  }

  @Nullable
  public static GoNamedSignatureOwner resolveMethodFromCall(@Nullable GoExpression call) {
    // Only a call expression passes, and its callee expression is taken; anything else becomes
    // null here and stays null through the next two casts.
    GoExpression expression = ObjectUtils.doIfCast(call, GoCallExpr.class, GoCallExpr::getExpression);
    PsiElement resolve = ObjectUtils.doIfCast(expression, GoResolvable.class, GoResolvable::resolve);
    return ObjectUtils.tryCast(resolve, GoNamedSignatureOwner.class);
  }

  // Named definitions if present, otherwise the unnamed parameter declarations
  @NotNull
  public static List<? extends PsiElement> getDefinitions(@NotNull GoParameters parameters) {
    List<? extends PsiElement> definitions = parameters.getDefinitionList();
    // For example "(a, b int)" gives the two definitions a and b, while "(int, string)" has no
    // names and gives its two declarations.
    return definitions.isEmpty() ? parameters.getParameterDeclarationList() : definitions;
  }

  // For a method expression call, the type of its first parameter (the receiver)
  @Nullable
  public static GoType getMethodExpressionType(@NotNull GoCallExpr call) {
    GoReferenceExpression ref = ObjectUtils.tryCast(call.getExpression(), GoReferenceExpression.class);
    // Plain calls and qualified calls that are not method expressions fail this test and fall
    // through to null.
    if (ref != null && GoPsiImplUtil.getMethodExpressionQualifier(ref, null) != null) {
      GoType type = ref.getGoUnderlyingType(null);
      GoSignature signature = ObjectUtils.doIfCast(type, GoFunctionType.class, GoFunctionType::getSignature);
      if (signature == null) return null;
      List<GoParameterDeclaration> declarations = signature.getParameters().getParameterDeclarationList();
      // A signature with no parameters has no first declaration, so the receiver type is null.
      GoParameterDeclaration first = ContainerUtil.getFirstItem(declarations);
      if (first == null) return null;
      return first.getType();
    }

    return null;
  }
}
