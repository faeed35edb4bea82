/*
 * Lazily walks a PSI tree one level at a time, yielding the root first. Light types contribute
 * their real children, and other nodes contribute their stub children.
 */
package com.selradex.psi.impl.generics

import com.selradex.psi.impl.GoLightType
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

fun traverseSafe(root: PsiElement): Sequence<PsiElement> {
  return generateSequence(sequenceOf(root)) {
    val children = it.flatMap { node -> if (node is GoLightType<*>) node.realChildren else
      PsiTreeUtil.getStubChildrenOfTypeAsList(node, PsiElement::class.java) }
    if (children.any()) children else null
  }.flatten()
}
