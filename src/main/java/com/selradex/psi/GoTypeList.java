package com.selradex.psi;

import com.selradex.stubs.GoTypeStub;
import com.intellij.psi.StubBasedPsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Several types: type arguments, the types of a type switch case, or "(A, B)" results.
 */
public interface GoTypeList extends GoType, GoRawTypeListOwner, StubBasedPsiElement<GoTypeStub> {
  @NotNull
  List<GoType> getTypeList();
}
