// Stand-in for the host: a member chooser entry for a PSI element, with its text and icon.
package com.intellij.codeInsight.generation;

import com.intellij.psi.PsiElement;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiElementMemberChooserObject implements MemberChooserObject {
  private final PsiElement myPsiElement;
  private final String myText;
  private final Icon myIcon;

  public PsiElementMemberChooserObject(@NotNull PsiElement psiElement, @NotNull String text, @Nullable Icon icon) {
    myPsiElement = psiElement;
    myText = text;
    myIcon = icon;
  }

  public @NotNull PsiElement getPsiElement() {
    return myPsiElement;
  }

  @Override
  public @NotNull String getText() {
    return myText;
  }

  public @Nullable Icon getIcon() {
    return myIcon;
  }

  @Override
  public boolean equals(Object o) {
    // Compares elements with equals and accepts any subclass instance; IntelliJ's class needs the
    // same class and uses areElementsEquivalent.
    return o instanceof PsiElementMemberChooserObject && ((PsiElementMemberChooserObject)o).myPsiElement.equals(myPsiElement);
  }

  @Override
  public int hashCode() {
    return myPsiElement.hashCode();
  }
}
