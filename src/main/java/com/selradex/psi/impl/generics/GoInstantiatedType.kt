/*
 * A light type that wraps a GoType together with a substitution and a resolving context. Type
 * arguments are mapped through the substitution. expand replaces the whole type only when the
 * substitution contains it, and text and type reference come from that expansion, falling back to
 * the wrapped type.
 */
package com.selradex.psi.impl.generics

import com.selradex.psi.GoType
import com.selradex.psi.GoTypeParamDefinition
import com.selradex.psi.GoTypeReferenceExpression
import com.selradex.psi.impl.GoLightType
import com.intellij.psi.PsiElement

class GoInstantiatedType private constructor(
  obj: GoType, override val substitution: GoSubstitution,
  override val instantiationContext: PsiElement) : GoLightType<GoType>(obj), GoInstantiatedElement {
  val type: GoType
    get() = myElement as GoType

  fun getTypeArgumentList(): List<GoType> {
    // A missing type argument list gives an empty list.
    return type.typeArguments?.types?.map { substitution.apply(it) } ?: return emptyList()
  }

  fun expand(): GoType? {
    return if (substitution.contains(type)) substitution.apply(type) else null
  }

  override fun getTypeReferenceExpression(): GoTypeReferenceExpression? {
    val type = expand()
    return type?.typeReferenceExpression
  }

  override fun getText(): String {
    return expand()?.text ?: type.text
  }

  override fun toString(): String {
    return '{'.toString() + type.text + ", " + substitution + '}'
  }

  companion object {
    @JvmStatic
    fun create(type: GoType, paramsSubstitution: Map<GoTypeParamDefinition, GoTypeArgument>,
               context: PsiElement): GoType {
      // The !! throws if toInstantiated returns null.
      val instantiated = type.toInstantiated()!!
      val refsSubstitution = instantiated.type.applySubstitution(paramsSubstitution)
      if (refsSubstitution.isNotEmpty()) {
        // Re-instantiating merges with the earlier substitution, and for equal keys the new map
        // entries win. The originally wrapped type is kept.
        val substitution = GoSubstitution(instantiated.substitution.params + paramsSubstitution,
                                          instantiated.substitution.refs + refsSubstitution)
        return GoInstantiatedType(instantiated.type, substitution, context)
      }
      else return type
    }

    @JvmStatic
    fun createTrivial(type: GoType): GoInstantiatedType {
      return GoInstantiatedType(type, GoSubstitution.EMPTY, type)
    }
  }
}
