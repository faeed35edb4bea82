/*
 * Snapshot of a Go function or method for change-signature: the element, its signature, the
 * starting parameter and result lists, an optional element to skip, and whether implementations
 * are refactored too. Reuse-types is its only mutable setting. The value from construction is
 * kept, and setReuseTypes changes a second copy that isReuseTypesChanged compares against it. The
 * trailing-comma checks look at the token before a closing parenthesis.
 */
package com.selradex.refactor.changeSignature;

import com.selradex.GoTypes;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoSignature;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.changeSignature.MethodDescriptor;
import com.intellij.util.ObjectUtils;

import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GoMethodDescriptor implements MethodDescriptor<GoParameterInfo, Void> {
  private final GoNamedSignatureOwner myMethod;
  private final List<GoParameterInfo> myParameters;
  private final List<GoParameterInfo> myResultParameters;
  private final GoCompositeElement myLocationToSkip;
  private final boolean myRefactorImplementations;
  private final boolean myReuseTypes;
  private final GoSignature mySignature;

  /**
   * Starts equal to myReuseTypes, so isReuseTypesChanged is false until setReuseTypes gives a
   * different value.
   */
  private boolean myNewReuseTypes;

  GoMethodDescriptor(@NotNull GoNamedSignatureOwner method,
                     @NotNull GoSignature signature,
                     @NotNull List<GoParameterInfo> parameters,
                     @NotNull List<GoParameterInfo> resultParameters,
                     @Nullable GoCompositeElement locationToSkip,
                     boolean refactorImplementations,
                     boolean reuseTypes) {
    myMethod = method;
    mySignature = signature;
    myParameters = parameters;
    myResultParameters = resultParameters;
    myLocationToSkip = locationToSkip;
    myRefactorImplementations = refactorImplementations;
    myNewReuseTypes = reuseTypes;
    myReuseTypes = reuseTypes;
  }

  @Nullable
  @Override
  public String getName() {
    return myMethod.getName();
  }

  @NotNull
  @Override
  public List<GoParameterInfo> getParameters() {
    return myParameters;
  }

  @NotNull
  List<GoParameterInfo> getResultParameters() {
    return myResultParameters;
  }

  @Override
  public int getParametersCount() {
    return getParameters().size();
  }

  @NotNull
  @Override
  public Void getVisibility() {
    // Visibility does not apply here and canChangeVisibility returns false, so this throws instead
    // of returning a value.
    throw new AbstractMethodError();
  }

  @NotNull
  @Override
  public GoNamedSignatureOwner getMethod() {
    return myMethod;
  }

  @NotNull
  GoSignature getSignature() {
    return mySignature;
  }

  boolean hasParameterTrailingComma() {
    return hasTrailingComma(mySignature.getParameters().getRparen());
  }

  boolean hasResultParameterTrailingComma() {
    GoParameters parameters = ObjectUtils.doIfNotNull(mySignature.getResult(), GoResult::getParameters);
    // A result without a parenthesized parameter list cannot end in a comma, so this is false.
    return parameters != null && hasTrailingComma(parameters.getRparen());
  }

  @Contract("null -> false")
  static boolean hasTrailingComma(@Nullable PsiElement rparen) {
    PsiElement comma = PsiTreeUtil.skipWhitespacesAndCommentsBackward(rparen);
    return comma != null && comma.getNode().getElementType() == GoTypes.COMMA;
  }

  @Nullable
  GoCompositeElement getLocationToSkip() {
    return myLocationToSkip;
  }

  boolean isRefactorImplementations() {
    return myRefactorImplementations;
  }

  boolean isReuseTypes() {
    return myNewReuseTypes;
  }

  void setReuseTypes(boolean newReuseTypes) {
    myNewReuseTypes = newReuseTypes;
  }

  boolean isReuseTypesChanged() {
    // Compares the flag from construction with the value last passed to setReuseTypes.
    return myReuseTypes != myNewReuseTypes;
  }

  @Override
  public boolean canChangeParameters() {
    return true;
  }

  @Override
  public boolean canChangeName() {
    return true;
  }

  @Override
  public boolean canChangeVisibility() {
    return false;
  }

  @NotNull
  @Override
  public ReadWriteOption canChangeReturnType() {
    // Results are edited as a parameter list, not as a return type, so the return type option
    // stays None.
    return ReadWriteOption.None;
  }
}
