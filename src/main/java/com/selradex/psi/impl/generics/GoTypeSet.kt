/*
 * Computes the type set of a Go interface used as a generic constraint, as All, Empty or a list of
 * terms. The public entry seeds a visited set and recurses through embedded interfaces and union
 * terms, turning any other type into a single term. Each union element's terms are merged with
 * union, and then all element sets are combined with intersect. Both paths call normalize, which
 * absorbs overlapping terms, and disjoint, which compares underlying types when a tilde is
 * present.
 */
package com.selradex.psi.impl.generics

import com.selradex.psi.GoInterfaceType
import com.selradex.psi.GoType
import com.selradex.psi.GoTypeReferenceExpression
import com.selradex.psi.GoTypeSpec
import com.selradex.psi.impl.GoPsiImplUtil
import com.selradex.psi.impl.GoTypeUtil
import com.intellij.psi.ResolveState
import com.intellij.util.castSafelyTo

fun computeTypeSet(interfaceType: GoInterfaceType, state: ResolveState?): GoTypeSet =
  computeTypeSet(interfaceType, state, mutableSetOf())

private fun computeTypeSet(
  interfaceType: GoInterfaceType,
  state: ResolveState?,
  visited: MutableSet<GoInterfaceType>
): GoTypeSet {
  // A repeated interface returns All, which stops recursion through cyclic embedding and adds no
  // restriction to the intersection.
  if (!visited.add(interfaceType) || GoTypeUtil.isEmptyInterface(interfaceType)) {
    return GoTypeSet.All
  }

  // An embedded reference that resolves to an interface contributes that interface's set; any
  // other embedded type becomes a one-term set built from the reference.
  val typeSetsFromTypes = interfaceType.baseTypesReferences
    .mapNotNull { resolveUnderlyingType(it, state) as? GoInterfaceType }
    .map { computeTypeSet(it, state, visited) }
    .plus(
      interfaceType.baseTypesReferences.filter { resolveUnderlyingType(it, state) !is GoInterfaceType }
        .map { GoTypeSet.Terms.of(listOf(GoAbstractConstraintTerm(null, it, state))) }
    )

  val typeSetsFromUnions = interfaceType.constraintElemList.mapNotNull { constraintElement ->
    constraintElement.constraintTermList
      .map { term ->
        val termResolve = if (!term.hasTilde()) term.type.typeReferenceExpression?.let { resolveUnderlyingType(it, state) } else null
        when (termResolve) {
          is GoInterfaceType -> computeTypeSet(termResolve, state, visited)
          else -> GoTypeSet.Terms.of(listOf(GoAbstractConstraintTerm(term, null, state)))
        }
      }
      .takeIf { it.isNotEmpty() }
      ?.let { union(it, state) }
  }

  val allTypeSets = typeSetsFromTypes + typeSetsFromUnions

  // An interface with no embedded types and no union elements yields All.
  return allTypeSets
    .takeIf { it.isNotEmpty() }
    ?.let { intersect(it, state) }
         ?: GoTypeSet.All
}

private fun resolveUnderlyingType(reference: GoTypeReferenceExpression, state: ResolveState?): GoType? =
  reference.resolve(state)?.castSafelyTo<GoTypeSpec>()?.getGoUnderlyingType(state)

private fun union(sets: List<GoTypeSet>, state: ResolveState?): GoTypeSet {
  require(sets.isNotEmpty())
  // All absorbs every other member of a union, and Empty sets drop out because only Terms are
  // flattened.
  if (sets.any { it is GoTypeSet.All }) {
    return GoTypeSet.All
  }
  val terms = sets.filterIsInstance<GoTypeSet.Terms>()
    .flatMap { it.terms }
  return GoTypeSet.Terms.of(normalize(terms, state))
}

private fun intersect(sets: List<GoTypeSet>, state: ResolveState?): GoTypeSet {
  require(sets.isNotEmpty())
  if (sets.any { it is GoTypeSet.Empty }) {
    return GoTypeSet.Empty
  }

  val termSets = sets.filterIsInstance<GoTypeSet.Terms>()
  // All sets are neutral here, so if every set was All the result is All.
  val head = termSets.firstOrNull() ?: return GoTypeSet.All
  val tail = termSets.drop(1)
  // Each step keeps the pairwise intersections of the running terms with the next set's terms;
  // {~int, string} with {int} gives {int}, since string is disjoint and ~int narrows to int.
  val intersected = tail.fold(head.terms) { t1, t2 -> t1.flatMap { x -> t2.terms.mapNotNull { y -> intersect(x, y, state) } } }

  return GoTypeSet.Terms.of(normalize(intersected, state))
}

/**
 * Overlapping terms intersect to the narrower one: ~int with int yields int, while two terms with
 * the same tilde status yield x.
 */
private fun intersect(x: GoAbstractConstraintTerm, y: GoAbstractConstraintTerm, state: ResolveState?): GoAbstractConstraintTerm? =
  if (disjoint(x, y, state)) null else if (x.hasTilde() && !y.hasTilde()) y else x

// A tilde on one side compares the other side by its underlying type.
private fun disjoint(x: GoAbstractConstraintTerm, y: GoAbstractConstraintTerm, state: ResolveState?): Boolean {
  val xType = if (y.hasTilde()) x.type?.getUnderlyingType(state) else x.type
  val yType = if (x.hasTilde()) y.type?.getUnderlyingType(state) else y.type
  return !GoTypeUtil.identical(xType, yType, true, GoPsiImplUtil.getContextElement(state))
}

// Merges overlapping terms so that the resulting terms are pairwise disjoint.
private fun normalize(terms: List<GoAbstractConstraintTerm>, state: ResolveState?): List<GoAbstractConstraintTerm> {
  val result = mutableListOf<GoAbstractConstraintTerm>()
  var queue = terms
  while (queue.isNotEmpty()) {
    // Each pass merges the head with the remaining terms and queues those still disjoint from it,
    // so [int, ~int, string] yields ~int and then string.
    val head = queue.first()
    val tail = queue.drop(1)
    var first = head
    queue = buildList {
      tail.forEach { term ->
        val (x, y) = union(first, term, state)
        first = x
        if (y != null) {
          add(term)
        }
      }
    }
    result.add(first)
  }
  return result
}

private fun union(x: GoAbstractConstraintTerm, y: GoAbstractConstraintTerm, state: ResolveState?)
  : Pair<GoAbstractConstraintTerm, GoAbstractConstraintTerm?> =
  when {
    // Disjoint terms are both kept; otherwise the wider term survives, so int with ~int gives
    // ~int.
    disjoint(x, y, state) -> x to y
    !x.hasTilde() && y.hasTilde() -> y to null
    else -> x to null
  }
