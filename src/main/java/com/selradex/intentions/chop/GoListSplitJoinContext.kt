/*
 * Finds the nearest element of the given type, the start element included, without searching past
 * an enclosing block.
 */
package com.selradex.intentions.chop

import com.selradex.psi.GoBlock
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

fun <T : PsiElement> getList(element: PsiElement, psiElementClass: Class<T>): T? {
  return PsiTreeUtil.getParentOfType(element, psiElementClass, false, GoBlock::class.java)
}
