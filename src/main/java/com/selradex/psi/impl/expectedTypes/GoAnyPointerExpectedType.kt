/*
 * Accepts any non-variadic argument whose underlying type, resolved with the given state, is a
 * pointer. It names no concrete type, so getType returns null.
 */
package com.selradex.psi.impl.expectedTypes

import com.selradex.psi.GoPointerType
import com.selradex.psi.GoType
import com.selradex.psi.GoTypeOwner
import com.selradex.psi.impl.typesCompatibility.GoTypeCheckResult
import com.intellij.psi.ResolveState

class GoAnyPointerExpectedType : GoExpectedType {
  override fun isVariadic(): Boolean = false

  override fun getType(): GoType? = null

  override fun getPresentationText(): String = "*ArbitraryType"

  override fun checkCompatibleWith(type: GoType?, typeOwner: GoTypeOwner?, strict: Boolean, variadic: Boolean, state: ResolveState?): GoTypeCheckResult {
    // A null type fails, and so does any variadic position.
    val result = !variadic && type?.getUnderlyingType(state) is GoPointerType
    return GoTypeCheckResult.of(result)
  }

  override fun toString(): String {
    return "any pointer type"
  }
}
