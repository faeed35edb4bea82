// Stand-in for the host: the start and end offsets of a PSI element in its file.
package com.intellij.refactoring.suggested

import com.intellij.psi.PsiElement

val PsiElement.startOffset: Int
  get() = textRange.startOffset

val PsiElement.endOffset: Int
  get() = textRange.endOffset
