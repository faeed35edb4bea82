// Stand-in for the host: which member infos changed in a member selection.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class MemberInfoChange<T extends PsiElement, M extends MemberInfoBase<T>> {
  private final Collection<M> myChangedMembers;

  public MemberInfoChange(@NotNull Collection<M> changedMembers) {
    myChangedMembers = changedMembers;
  }

  public @NotNull Collection<M> getChangedMembers() {
    return myChangedMembers;
  }
}
