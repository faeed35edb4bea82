/*
 * Wraps a parsed constraint term or a bare type reference as one term of a generic constraint.
 * Construction fails if the term's underlying type resolves to an interface or a type parameter.
 * The term's type is resolved lazily.
 */
package com.selradex.psi.impl.generics

import com.selradex.psi.GoConstraintTerm
import com.selradex.psi.GoInterfaceType
import com.selradex.psi.GoType
import com.selradex.psi.GoTypeParamDefinition
import com.selradex.psi.GoTypeReferenceExpression
import com.selradex.psi.GoTypeSpec
import com.intellij.psi.ResolveState

/** Represents type constraint combined with underlying tilde */
class GoAbstractConstraintTerm internal constructor(val constraintTerm: GoConstraintTerm?, val typeReferenceExpression: GoTypeReferenceExpression?,
                                                    state: ResolveState?) {
  init {
    // The term's own type reference takes precedence over the separate reference.
    val resolve = (constraintTerm?.type?.typeReferenceExpression ?: typeReferenceExpression)?.resolveUnderlyingType(state)
    require(resolve !is GoInterfaceType && resolve !is GoTypeParamDefinition)
  }

  /**
   * This is computed on first access. A reference that does not resolve to a GoTypeSpec yields
   * null.
   */
  val type: GoType? by lazy {
    constraintTerm?.type
    ?: typeReferenceExpression?.resolve(state)?.let { it as? GoTypeSpec }?.specType
  }

  fun hasTilde(): Boolean {
    // A non-null typeReferenceExpression makes this true whatever constraintTerm holds.
    return constraintTerm != null && constraintTerm.hasTilde() || typeReferenceExpression != null
  }

  override fun toString(): String {
    return constraintTerm?.text ?: typeReferenceExpression?.text ?: "null"
  }
}
