// Stand-in for the host: a whitespace token in the PSI.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
}
