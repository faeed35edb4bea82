/*
 * Holds the outcome of a change-signature edit: the descriptor of the original method, the new
 * name, and the new parameter and result lists. It compares those lists with the old signature to
 * report what changed. Old counts come from getDefinitions on the signature, and each new entry
 * points back through getOldIndex. isAnyParameterChanged ORs every such check with the
 * descriptor's reuse-types flag. The remaining accessors forward to the descriptor.
 */
package com.selradex.refactor.changeSignature;

import com.selradex.GoLanguage;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoType;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.changeSignature.ChangeInfo;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GoMethodChangeInfo implements ChangeInfo {
  private final GoMethodDescriptor myMethod;
  private final String myNewMethodName;
  private final GoParameterInfo[] myParameters;
  private final GoParameterInfo[] myResultParameters;

  GoMethodChangeInfo(@NotNull GoMethodDescriptor method,
                     @NotNull String newMethodName,
                     GoParameterInfo @NotNull [] parameters,
                     GoParameterInfo @NotNull [] resultParameters) {
    myMethod = method;
    myNewMethodName = newMethodName;
    myParameters = parameters;
    myResultParameters = resultParameters;
  }

  @Override
  public GoParameterInfo @NotNull [] getNewParameters() {
    return myParameters;
  }

  int getOldParametersLength() {
    // Named parameters are counted one per name, unnamed ones one per declaration.
    return GoChangeSignatureUtil.getDefinitions(myMethod.getSignature().getParameters()).size();
  }

  public boolean isParameterSetOrOrderChanged() {
    return isParameterSetOrOrderChanged(myMethod.getSignature().getParameters(), myParameters);
  }

  public boolean isParameterTypesChanged() {
    return ContainerUtil.or(myParameters, GoParameterInfo::isTypeChanged);
  }

  public boolean isParameterNamesChanged() {
    return ContainerUtil.or(myParameters, GoParameterInfo::isNameChanged);
  }

  public GoParameterInfo @NotNull [] getNewResultParameters() {
    return myResultParameters;
  }

  int getOldResultParametersLength() {
    GoResult result = myMethod.getSignature().getResult();
    GoParameters parameters = ObjectUtils.doIfNotNull(result, GoResult::getParameters);
    GoType type = ObjectUtils.doIfNotNull(result, GoResult::getType);
    // With no result, or a result that has neither a type nor a list, the method returns nothing,
    // so the count is 0.
    if (result == null || parameters == null && type == null) return 0;
    // A bare result type counts as one, e.g. "func f() int" gives 1, while "func f() (x, y int)"
    // gives 2 through getDefinitions.
    return type != null ? 1 : GoChangeSignatureUtil.getDefinitions(parameters).size();
  }

  boolean isResultParameterSetOrOrderChanged() {
    GoResult result = myMethod.getSignature().getResult();
    GoParameters parameters = ObjectUtils.doIfNotNull(result, GoResult::getParameters);
    GoType type = ObjectUtils.doIfNotNull(result, GoResult::getType);
    if (result == null || parameters == null && type == null) {
      // When the old method returns nothing, any new result at all is a change.
      return myResultParameters.length != 0;
    }
    else if (type != null) {
      // A single old result type is unchanged only if exactly one new result remains and it came
      // from old index 0.
      return myResultParameters.length != 1 || myResultParameters[0].getOldIndex() != 0;
    }
    return isParameterSetOrOrderChanged(parameters, myResultParameters);
  }

  private static boolean isParameterSetOrOrderChanged(@NotNull GoParameters oldParameters, GoParameterInfo @NotNull [] newParameters) {
    List<? extends PsiElement> definitions = GoChangeSignatureUtil.getDefinitions(oldParameters);
    // Different lengths mean a change; with equal lengths, entry i must come from old index i. For
    // old (a, b) and new [b, a] the old indices are [1, 0], so i = 0 already returns true.
    if (definitions.size() != newParameters.length) return true;
    for (int i = 0; i < definitions.size(); i++) {
      if (newParameters[i].getOldIndex() != i) return true;
    }
    return false;
  }

  boolean isResultParameterTypesChanged() {
    return ContainerUtil.or(myResultParameters, GoParameterInfo::isTypeChanged);
  }

  boolean isResultParameterNamesChanged() {
    return ContainerUtil.or(myResultParameters, GoParameterInfo::isNameChanged);
  }

  boolean isAnyParameterChanged() {
    // Toggling reuse types alone counts as a change even when every parameter is untouched.
    return myMethod.isReuseTypesChanged() || isParameterNamesChanged() || isResultParameterNamesChanged() || isParameterTypesChanged() ||
           isResultParameterTypesChanged() || isParameterSetOrOrderChanged() || isResultParameterSetOrOrderChanged();
  }

  public boolean isNameChanged() {
    return !myNewMethodName.equals(myMethod.getName());
  }

  @NotNull
  @Override
  public GoNamedSignatureOwner getMethod() {
    return Objects.requireNonNull(myMethod.getMethod());
  }

  @NotNull
  public String getNewName() {
    return myNewMethodName;
  }

  @Override
  public boolean isReturnTypeChanged() {
    // Always false; changes to results are tracked through the result parameter methods instead.
    return false;
  }

  @Override
  public boolean isGenerateDelegate() {
    return false;
  }

  boolean hasParameterTrailingComma() {
    return myMethod.hasParameterTrailingComma();
  }

  boolean hasResultParameterTrailingComma() {
    return myMethod.hasResultParameterTrailingComma();
  }

  @Nullable
  GoCompositeElement getLocationToSkip() {
    return myMethod.getLocationToSkip();
  }

  boolean isRefactorImplementations() {
    return myMethod.isRefactorImplementations();
  }

  boolean isReuseTypes() {
    return myMethod.isReuseTypes();
  }

  @NotNull
  Project getProject() {
    return getMethod().getProject();
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return GoLanguage.INSTANCE;
  }
}
