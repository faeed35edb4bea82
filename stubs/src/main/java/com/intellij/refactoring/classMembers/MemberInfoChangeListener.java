// Stand-in for the host: is told when member infos of a selection change.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;

public interface MemberInfoChangeListener<T extends PsiElement, M extends MemberInfoBase<T>> {
  void memberInfoChanged(MemberInfoChange<T, M> event);
}
