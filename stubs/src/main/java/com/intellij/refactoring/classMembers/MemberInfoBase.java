// Stand-in for the host: a member offered in a refactoring dialog, with whether it is checked and its "abstract" flag.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public abstract class MemberInfoBase<T extends PsiElement> {
  protected final T myMember;
  protected String displayName;
  private boolean myChecked;
  private boolean myToAbstract;

  protected MemberInfoBase(@NotNull T member) {
    myMember = member;
  }

  public @NotNull T getMember() {
    return myMember;
  }

  public String getDisplayName() {
    return displayName;
  }

  public boolean isChecked() {
    return myChecked;
  }

  public void setChecked(boolean checked) {
    myChecked = checked;
  }

  public boolean isToAbstract() {
    return myToAbstract;
  }

  public void setToAbstract(boolean toAbstract) {
    myToAbstract = toAbstract;
  }
}
