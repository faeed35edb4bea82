// Stand-in for the host: the method a change signature dialog edits, and what may be changed about it.
package com.intellij.refactoring.changeSignature;

import com.intellij.psi.PsiElement;

import java.util.List;

public interface MethodDescriptor<P extends ParameterInfo, V> {
  enum ReadWriteOption { ReadWrite, Read, None }

  String getName();

  List<P> getParameters();

  int getParametersCount();

  V getVisibility();

  PsiElement getMethod();

  boolean canChangeVisibility();

  boolean canChangeParameters();

  boolean canChangeName();

  ReadWriteOption canChangeReturnType();
}
