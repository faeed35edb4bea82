/*
 * Wraps a type argument as either a given type or an expression whose text is turned into a type,
 * so callers read both through type.
 */
package com.selradex.psi.impl.generics

import com.selradex.psi.GoExpression
import com.selradex.psi.GoType
import com.selradex.psi.impl.GoElementFactory
import com.selradex.psi.impl.GoLightType

sealed interface GoTypeArgument {
    val type: GoType

    class Type(override val type: GoType) : GoTypeArgument {
        override fun toString(): String {
            return if (type is GoLightType<*>) "$type" else type.text ?: "null"
        }
    }

    class Expression(expression: GoExpression) : GoTypeArgument {
        /**
         * Built once, on first access, from the expression's text, with the expression passed as
         * context.
         */
        override val type: GoType by lazy {
            GoElementFactory.createType(expression.project, expression.text, expression)
        }

        override fun toString(): String = type.text ?: "null"
    }
}
