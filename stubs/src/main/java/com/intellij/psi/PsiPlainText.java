// Stand-in for the host: the text of a plain-text file.
package com.intellij.psi;

public interface PsiPlainText extends PsiElement {
}
