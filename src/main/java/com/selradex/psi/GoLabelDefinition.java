/*
 * Label name PSI backed by a GoLabelDefinitionStub; unlike the inherited nullable getter, its
 * identifier is declared non-null here.
 */
package com.selradex.psi;

import com.selradex.stubs.GoLabelDefinitionStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * The name of a label.
 */
public interface GoLabelDefinition extends GoNamedElement, StubBasedPsiElement<GoLabelDefinitionStub> {
  @Override
  @NotNull
  PsiElement getIdentifier();
}
