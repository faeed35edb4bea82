// Stand-in for the host: a PSI element standing for a target that is not PSI itself.
package com.intellij.pom;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface PomTargetPsiElement extends PsiElement {
  @NotNull
  PomTarget getTarget();
}
