// Stand-in for the host: rules of a member selection (which members may be checked, made abstract, ...).
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;

public interface MemberInfoModel<T extends PsiElement, M extends MemberInfoBase<T>> extends MemberInfoChangeListener<T, M> {
  boolean isMemberEnabled(M member);

  boolean isCheckedWhenDisabled(M member);

  boolean isAbstractEnabled(M member);

  /** TRUE or FALSE if the abstract flag cannot be changed, null if it can. */
  Boolean isFixedAbstract(M member);
}
