// Stand-in for the host: which members depend on which, as members are checked in a selection.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;

import java.util.Set;

public interface MemberDependencyGraph<T extends PsiElement, M extends MemberInfoBase<T>> {
  /** Called when a member was checked or unchecked. */
  void memberChanged(M memberInfo);

  /** The members that depend on the checked ones. */
  Set<? extends T> getDependent();

  Set<? extends T> getDependenciesOf(T member);
}
