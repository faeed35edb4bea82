package com.selradex.psi.impl.generics

import com.intellij.psi.PsiElement

/**
 * Shared by instantiated types and signatures, which carry the substitution to apply lazily.
 */
interface GoInstantiatedElement {
  val substitution: GoSubstitution

  /**
   * Main idea that process of type expansion must be lazy - it should be performed on a request.
   * [instantiationContext] should be used to provide needed resolving context.
   *
   * @return PsiElement from which information about needed type should be obtained.
   */
  val instantiationContext: PsiElement
}
