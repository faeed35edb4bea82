// Stand-in for the host: the tooltips of the members in a selection.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public class MemberInfoTooltipManager<T extends PsiElement, M extends MemberInfoBase<T>> {
  private final TooltipProvider<T, M> myProvider;

  public MemberInfoTooltipManager(TooltipProvider<T, M> provider) {
    myProvider = provider;
  }

  public interface TooltipProvider<T extends PsiElement, M extends MemberInfoBase<T>> {
    @Nullable String getTooltip(M memberInfo);
  }
}
