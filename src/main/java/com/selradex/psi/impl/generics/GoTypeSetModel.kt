package com.selradex.psi.impl.generics

import com.selradex.psi.GoTypeReferenceExpression
import com.selradex.psi.GoTypeSpec
import com.intellij.psi.ResolveState

/**
 * The type set of an interface, as in the Go spec: every type, no type, or the types described by
 * a list of pairwise disjoint terms (`T` or `~T`).
 */
sealed class GoTypeSet {
  /** Every type, as for an interface without type terms. */
  object All : GoTypeSet() {
    override fun toString(): String = "all"
  }

  /** No type, as for an intersection of disjoint terms. */
  object Empty : GoTypeSet() {
    override fun toString(): String = "empty"
  }

  class Terms private constructor(val terms: List<GoAbstractConstraintTerm>) : GoTypeSet() {
    override fun toString(): String = terms.joinToString(" | ")

    companion object {
      /** The set of the terms; no terms at all make the empty set. */
      fun of(terms: List<GoAbstractConstraintTerm>): GoTypeSet = if (terms.isEmpty()) Empty else Terms(terms)
    }
  }
}

/**
 * The underlying type of the type spec a type reference names, or the type parameter it names;
 * null when it names neither.
 */
internal fun GoTypeReferenceExpression.resolveUnderlyingType(state: ResolveState?): Any? {
  val resolve = resolve(state)
  return (resolve as? GoTypeSpec)?.getGoUnderlyingType(state) ?: resolve
}

