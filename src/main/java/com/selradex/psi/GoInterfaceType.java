/*
 * Interface type PSI backed by a GoTypeStub: method specs and constraint elements come as raw
 * lists, and only the right brace may be null. getMethods, getBaseTypesReferences and
 * getAllMethods give derived views of the declared methods and the embedded type references.
 */
package com.selradex.psi;

import com.selradex.stubs.GoTypeStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "interface { methods, embedded interfaces and type constraints }".
 */
public interface GoInterfaceType extends GoType, GoCompositeType, StubBasedPsiElement<GoTypeStub> {
  @NotNull
  List<GoMethodSpec> getMethodSpecList();

  @NotNull
  List<GoConstraintElem> getConstraintElemList();

  @NotNull
  PsiElement getLbrace();

  @Nullable
  PsiElement getRbrace();

  @NotNull
  PsiElement getInterface();

  @NotNull
  List<GoMethodSpec> getMethods();

  @NotNull
  List<GoTypeReferenceExpression> getBaseTypesReferences();

  @NotNull
  List<GoMethodSpec> getAllMethods();
}
