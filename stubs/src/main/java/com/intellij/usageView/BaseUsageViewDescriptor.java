// Stand-in for the host: the usage view descriptor of a refactoring on given elements.
package com.intellij.usageView;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class BaseUsageViewDescriptor implements UsageViewDescriptor {
  private final PsiElement[] myElements;

  public BaseUsageViewDescriptor(PsiElement @NotNull ... elements) {
    myElements = elements;
  }

  @Override
  public PsiElement @NotNull [] getElements() {
    return myElements;
  }
}
