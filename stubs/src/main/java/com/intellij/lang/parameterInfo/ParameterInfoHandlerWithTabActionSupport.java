// Stand-in for the host: a parameter info handler that also knows its argument list's shape.
package com.intellij.lang.parameterInfo;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface ParameterInfoHandlerWithTabActionSupport<ParameterOwner extends PsiElement, ParameterType, ActualParameterType extends PsiElement>
  extends ParameterInfoHandler<ParameterOwner, ParameterType> {
  ActualParameterType @NotNull [] getActualParameters(@NotNull ParameterOwner o);

  @NotNull
  IElementType getActualParameterDelimiterType();

  @NotNull
  IElementType getActualParametersRBraceType();

  @NotNull
  Set<Class<?>> getArgumentListAllowedParentClasses();

  @NotNull
  Set<? extends Class<?>> getArgListStopSearchClasses();

  @NotNull
  Class<ParameterOwner> getArgumentListClass();
}
