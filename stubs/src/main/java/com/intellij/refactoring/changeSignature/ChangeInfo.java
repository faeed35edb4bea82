// Stand-in for the host: what a change signature refactoring changes about a method.
package com.intellij.refactoring.changeSignature;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface ChangeInfo {
  ParameterInfo @NotNull [] getNewParameters();

  boolean isParameterSetOrOrderChanged();

  boolean isParameterTypesChanged();

  boolean isParameterNamesChanged();

  boolean isGenerateDelegate();

  boolean isNameChanged();

  PsiElement getMethod();

  boolean isReturnTypeChanged();

  String getNewName();

  Language getLanguage();
}
