/*
 * Holds type-argument bindings keyed by type parameter and by type reference; lookups and apply
 * consult refs only, while params is used only by toString.
 */
package com.selradex.psi.impl.generics

import com.selradex.psi.GoType
import com.selradex.psi.GoTypeParamDefinition
import com.selradex.psi.GoTypeReferenceExpression

class GoSubstitution(
    val params: Map<GoTypeParamDefinition, GoTypeArgument>,
    val refs: Map<GoTypeReferenceExpression, GoTypeArgument>
) {
    /**
     * Only refs is checked, so bindings in params alone still count as empty.
     */
    fun isEmpty(): Boolean = refs.isEmpty()

    fun contains(type: GoType?) = contains(type?.typeReferenceExpression)
    fun contains(typeRef: GoTypeReferenceExpression?) = refs.containsKey(typeRef)

    /**
     * Returns the type unchanged unless its own reference expression has a binding.
     */
    fun apply(type: GoType): GoType {
        return refs[type.typeReferenceExpression]?.type ?: type
    }

    override fun toString(): String = params.entries.joinToString(prefix = "{", postfix = "}") { "${it.key.name} -> ${it.value}" }

    companion object {
        @JvmField
        val EMPTY = GoSubstitution(emptyMap(), emptyMap())
    }
}
