/*
 * Infers type arguments for generic type parameters by walking two types in parallel and binding
 * each parameter to the type it meets on the other side. Each parameter maps through `indices` to
 * a slot in `typeArguments`, so parameters joined to one another share one slot and end with the
 * same binding. The public `unify` runs the given pairs in order. The private overloads expand
 * inferred types, replace a named type by its underlying type, bind or join parameters, and
 * otherwise compare structure kind by kind. Arguments already known are stored by the constructor
 * before any unification.
 */
package com.selradex.psi.impl.generics

import com.selradex.psi.GoArrayOrSliceType
import com.selradex.psi.GoChannelType
import com.selradex.psi.GoFunctionType
import com.selradex.psi.GoInterfaceType
import com.selradex.psi.GoMapType
import com.selradex.psi.GoPointerType
import com.selradex.psi.GoStructType
import com.selradex.psi.GoType
import com.selradex.psi.GoTypeList
import com.selradex.psi.GoTypeParamDefinition
import com.selradex.psi.GoTypeSpec
import com.selradex.psi.impl.GoLightType
import com.selradex.psi.impl.GoPsiImplUtil
import com.selradex.psi.impl.GoTypeUtil
import com.intellij.psi.ResolveState

import java.io.Closeable

/**
 * Unify types and obtain a map matching type parameters with type arguments.
 */
class Unifier(
  private val typeParameters: List<GoTypeParamDefinition>,
  /**
   * If the type arguments are already known (partial unification), you can supply them upfront.
   */
  inferred: Map<GoTypeParamDefinition, GoTypeArgument>,
  private val bidirectional: Boolean
) {
  /**
   * One slot per binding; a null slot belongs to parameters that were joined but are not bound
   * yet.
   */
  private val typeArguments: MutableList<GoTypeArgument?> = mutableListOf()
  /**
   * Several parameters can point at the same slot once `join` has merged them.
   */
  private val indices: MutableMap<GoTypeParamDefinition, Int> = HashMap()

  /**
   * Pairs already entered for the current top-level pair; meeting one again returns true, so
   * self-referencing types end instead of recursing forever.
   */
  private val visited: HashSet<Pair<GoType?, GoType?>> = HashSet()

  init {
    for ((param, arg) in inferred) {
      add(param, arg)
    }
  }

  /**
   * Unifies every pair of types; returns `null` if any pair cannot be unified.
   * The set of visited type pairs is cleared after each pair.
   */
  fun unify(
    types: List<Pair<GoType, GoType>>,
    state: ResolveState?
  ): Map<GoTypeParamDefinition, GoTypeArgument>? {
    // `all` stops at the first pair that fails; later pairs are not tried, and the whole result
    // becomes null.
    val unified = types.all { (left, right) ->
      Closeable { visited.clear() }.use {
        unify(left, right, state)
      }
    }
    if (!unified) {
      return null
    }
    // A parameter whose slot is still null, joined but never bound, is left out of the map.
    return indices.mapNotNull { (parameter, index) ->
      typeArguments[index]?.let { parameter to it }
    }.toMap()
  }

  /**
   * Wraps both sides as instantiated types so that substitutions follow into nested component
   * types.
   */
  private fun unify(left: GoType?, right: GoType?, state: ResolveState?): Boolean = unify(left?.toInstantiated(), right?.toInstantiated(), state)

  /**
   * Type inference of generics.
   */
  private fun unify(
    leftInstantiated: GoInstantiatedType?,
    rightInstantiated: GoInstantiatedType?,
    state: ResolveState?
  ): Boolean {
    val l = leftInstantiated ?: return false
    val r = rightInstantiated ?: return false

    // expand inferred type
    val ll = l.expand()
    // Restarts with the expanded form; the left side is expanded first, and the right only once
    // the left no longer expands.
    if (ll != null) return unify(ll, rightInstantiated, state)
    val rr = r.expand()
    if (rr != null) return unify(leftInstantiated, rr, state)

    val left = l.type
    val right = r.type
    // Checked only after expansion, so the recorded pair is made of the types actually being
    // compared.
    if (!visited.add(left to right)) return true

    // Convert named types to materialized types.
    if (GoTypeUtil.isNamedType(left) && !GoTypeUtil.isNamedType(right)) {
      val type = left.getUnderlyingType(state)
      if (type != left) return unify(
        type.withInstantiation(leftInstantiated),
        right,
        state
      )
    }
    if (!GoTypeUtil.isNamedType(left) && GoTypeUtil.isNamedType(right)) {
      val type = right.getUnderlyingType(state)
      if (type != right) return unify(
        left,
        type.withInstantiation(rightInstantiated),
        state
      )
    }

    val context = GoPsiImplUtil.getContextElement(state)
    // Only this unifier's own parameters count. With `bidirectional` false, a parameter on the
    // right is compared structurally instead.
    val l1 = left.resolveTypeParamReference(context)?.takeIf { it in typeParameters }
    val r1 = if (bidirectional) right.resolveTypeParamReference(context)?.takeIf { it in typeParameters } else null
    return if (l1 != null && r1 != null) {
      join(l1, r1, state)
    }
    else if (l1 != null) {
      // A bound parameter is never rebound: if T already holds int and now meets string,
      // unify(int, string) decides the result and fails.
      val ty = get(l1)
      if (ty != null) {
        unify(ty.type, right, state)
      }
      else {
        set(l1, right)
        true
      }
    }
    else if (r1 != null) {
      val ty = get(r1)
      if (ty != null) {
        unify(left, ty.type, state)
      }
      else {
        set(r1, left)
        true
      }
    }
    else unifyNonTypeParameters(
      leftInstantiated,
      rightInstantiated,
      state
    )
  }

  /**
   * Makes two parameters share one slot, so a later binding of either one binds both.
   */
  private fun join(left: GoTypeParamDefinition, right: GoTypeParamDefinition, state: ResolveState?): Boolean {
    val l = indices[left]
    val r = indices[right]
    if (l == null && r == null) {
      // Neither parameter is known yet, so both get a new empty slot.
      typeArguments.add(null)
      indices[left] = typeArguments.lastIndex
      indices[right] = typeArguments.lastIndex
      return true
    } else if (l == null) {
      indices[left] = r!!
      return true
    } else if (r == null) {
      indices[right] = l
      return true
    }

    // The parameters were joined earlier.
    if (l == r) {
      return true
    }

    val lty = typeArguments[l]
    val rty = typeArguments[r]

    if (lty != null && rty != null) {
      // Both are bound, so the two bindings must unify with each other.
      return unify(lty.type, rty.type, state)
    } else if (lty != null) {
      typeArguments[r] = lty
      return true
    } else if (rty != null) {
      typeArguments[l] = rty
      return true
    } else {
      // Both slots are empty, so every parameter using slot r is moved to slot l. Slot r stays in
      // the list but nothing refers to it any more.
      indices.replaceAll { _, index -> if (index == r) l else index }
      return true
    }
  }

  /**
   * Instantiation of some types can be resolved by using reference types.
   * E.g., `struct A { x int }` -> `struct P { x T }` can be instantiated with `T = int`.
   * Such pair of types are given to this function to be resolved.
   */
  private fun unifyNonTypeParameters(l: GoInstantiatedType, r: GoInstantiatedType, state: ResolveState?): Boolean {
    val context = GoPsiImplUtil.getContextElement(state)

    // Parentheses are removed first, so (T) and T are compared alike.
    val ll = GoTypeUtil.getDefaultType(GoPsiImplUtil.unwrapGoParType(l.type))
    val rr = GoTypeUtil.getDefaultType(GoPsiImplUtil.unwrapGoParType(r.type))
    if (ll == null || rr == null || GoTypeUtil.isNamedUnresolved(ll, context) || GoTypeUtil.isNamedUnresolved(
        rr,
        context
      ) || GoTypeUtil.isCType(ll, context) || GoTypeUtil.isCType(rr, context)
    ) {
      // A side that is missing, an unresolved named type or a C type never unifies.
      return false
    }

    // A doc-only any type matches anything.
    if (GoTypeUtil.isDocOnlyAnyType(ll, context) || GoTypeUtil.isDocOnlyAnyType(rr, context)) return true
    if (ll is GoLightType.LightVoidType) return rr is GoLightType.LightVoidType

    if (GoTypeUtil.isNamedType(ll)) {
      if (!GoTypeUtil.isNamedType(rr)) return false
      val lResolve = GoTypeUtil.resolveNamedType(ll, context) ?: return false
      val rResolve = GoTypeUtil.resolveNamedType(rr, context) ?: return false

      if (GoTypeUtil.sameBuiltinIntegerAliases(ll, rr, context)) return true

      // An alias on either side is tried through the type it aliases. If that fails, the
      // declarations themselves are compared.
      if (lResolve is GoTypeSpec && lResolve.isTypeAlias && unify(
          lResolve.specType.type?.withInstantiation(l),
          rr,
          state
        )
      ) return true
      if (rResolve is GoTypeSpec && rResolve.isTypeAlias && unify(
          ll,
          rResolve.specType.type?.withInstantiation(r),
          state
        )
      ) return true

      // Same declaration: the type argument lists must both be present or both absent. For
      // example, List[int] against List[T] unifies int with T.
      if (lResolve.isEquivalentTo(rResolve)) {
        val lArgs = ll.typeArguments
        val rArgs = rr.typeArguments
        return when {
          lArgs != null || rArgs != null ->
            lArgs != null && rArgs != null && (unify(
              lArgs.typeList?.withInstantiation(l),
              rArgs.typeList?.withInstantiation(r),
              state
            ))

          else -> true
        }
      }
      return false
    }

    if (ll is GoArrayOrSliceType) {
      // Array lengths must match before the element types are unified.
      return rr is GoArrayOrSliceType && ll.length == rr.length && unify(
        ll.type.withInstantiation(l),
        rr.type.withInstantiation(r),
        state
      )
    }
    if (ll is GoStructType) {
      return rr is GoStructType && GoTypeUtil.sameStructs(ll, rr, false) { t1, t2 ->
        unify(t1?.withInstantiation(l), t2?.withInstantiation(r), state)
      }
    }
    if (ll is GoPointerType) {
      return rr is GoPointerType && unify(ll.type?.withInstantiation(l), rr.type?.withInstantiation(r), state)
    }
    if (ll is GoFunctionType) {
      return rr is GoFunctionType && GoTypeUtil.sameSignatures(ll.signature, rr.signature) { t1, t2 ->
        unify(t1?.withInstantiation(l), t2?.withInstantiation(r), state)
      }
    }
    if (ll is GoInterfaceType) {
      return rr is GoInterfaceType && GoTypeUtil.sameInterfaces(ll, rr, context) { t1, t2 ->
        unify(t1?.withInstantiation(l), t2?.withInstantiation(r), state)
      }
    }
    if (ll is GoMapType) {
      return rr is GoMapType && unify(ll.keyType?.withInstantiation(l), rr.keyType?.withInstantiation(r), state) && unify(
        ll.valueType?.withInstantiation(l),
        rr.valueType?.withInstantiation(r),
        state
      )
    }
    if (ll is GoChannelType) {
      // Channels must have the same direction.
      return rr is GoChannelType && ll.direction == rr.direction && unify(
        ll.type?.withInstantiation(l),
        rr.type?.withInstantiation(r),
        state
      )
    }
    if (ll is GoTypeList) {
      return rr is GoTypeList && GoTypeUtil.sameTypeLists(ll.typeList, rr.typeList) { t1, t2 ->
        unify(t1?.withInstantiation(l), t2?.withInstantiation(r), state)
      }
    }
    // Any kind of type not handled above fails.
    return false
  }

  /**
   * Appends a new slot. If the parameter already had one, that old slot is no longer referenced.
   */
  private fun add(parameter: GoTypeParamDefinition, argument: GoTypeArgument) {
    typeArguments.add(argument)
    indices[parameter] = typeArguments.lastIndex
  }

  private operator fun get(typeParameter: GoTypeParamDefinition): GoTypeArgument? {
    val index = indices[typeParameter] ?: return null
    return typeArguments[index]
  }

  private operator fun set(typeParameter: GoTypeParamDefinition, typeArgument: GoType) {
    val index = indices[typeParameter]
    if (index == null) {
      add(typeParameter, GoTypeArgument.Type(typeArgument))
      return
    }
    // The preceding `get` returned null before any call to `set`, so the slot should still be
    // empty here.
    assert(typeArguments[index] == null) { "type argument must not be set multiple times" }
    typeArguments[index] = GoTypeArgument.Type(typeArgument)
  }
}
