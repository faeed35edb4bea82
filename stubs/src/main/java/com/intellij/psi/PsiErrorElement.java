// Stand-in for the host: marks a syntax error in the PSI, with its message.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public interface PsiErrorElement extends PsiElement {
  @NotNull
  String getErrorDescription();
}
