/*
 * A light PSI signature that pairs an existing signature with a generic substitution and the
 * element that supplies resolving context. Parameters, result, result type and type parameters
 * come straight from the wrapped signature, and this class does not apply the substitution to
 * them. It has no stub or element type and is its own instantiated form.
 */
package com.selradex.psi.impl.generics

import com.selradex.psi.GoParameters
import com.selradex.psi.GoResult
import com.selradex.psi.GoSignature
import com.selradex.psi.GoSignatureOwner
import com.selradex.psi.GoType
import com.selradex.psi.GoTypeParamDefinition
import com.selradex.psi.GoTypeParameters
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.light.LightElement
import com.intellij.psi.stubs.EmptyStub
import com.intellij.psi.stubs.IStubElementType
import com.intellij.psi.stubs.StubElement

class GoInstantiatedSignature
  (val signature: GoSignature, override val substitution: GoSubstitution, override val instantiationContext: PsiElement)
  : LightElement(signature.manager, signature.language), GoInstantiatedElement, GoSignature {
  override fun getParameters(): GoParameters {
    return signature.parameters
  }

  override fun getResult(): GoResult? {
    return signature.result
  }

  override fun getResultType(): GoType {
    return signature.resultType
  }

  override fun getTypeParameters(): GoTypeParameters? {
    return signature.typeParameters
  }

  override fun toString(): String {
    return javaClass.simpleName + "{" +
           signature +
           '}'
  }

  override fun getStub(): EmptyStub<GoSignature>? {
    return null
  }

  override fun getElementType(): IStubElementType<out StubElement<*>, *>? {
    return null
  }

  override fun toInstantiated(): GoInstantiatedSignature {
    return this
  }

  companion object {
    fun create(signatureOwner: GoSignatureOwner, paramsSubstitution: Map<GoTypeParamDefinition, GoTypeArgument>,
               context: PsiElement): GoSignature {
      // The !! throws if the owner has no signature.
      val signature = signatureOwner.signature!!
      val refsSubstitution = signature.applySubstitution(paramsSubstitution)
      // The plain signature is returned when applySubstitution gives an empty map. Callers
      // therefore get a GoInstantiatedSignature only when references were substituted.
      if (refsSubstitution.isNotEmpty()) {
        return GoInstantiatedSignature(signature, GoSubstitution(paramsSubstitution, refsSubstitution), context)
      }
      else return signature
    }

    @JvmStatic
    fun createTrivial(signature: GoSignature): GoInstantiatedSignature {
      // The signature itself serves as context, with an empty substitution.
      return GoInstantiatedSignature(signature, GoSubstitution.EMPTY, signature)
    }
  }
}
