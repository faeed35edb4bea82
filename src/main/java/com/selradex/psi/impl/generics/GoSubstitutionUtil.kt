package com.selradex.psi.impl.generics

import com.selradex.psi.GoTypeParamDefinition
import com.selradex.psi.GoTypeReferenceExpression
import com.intellij.psi.PsiElement

/**
 * The nodes of the element's tree, level by level (see [traverseSafe]).
 */
fun PsiElement.traverseSafe(): Sequence<PsiElement> = traverseSafe(this)

/**
 * Maps the type references in the element's tree that name one of the type parameters to the type
 * argument given for that parameter, e.g. `T` in `[]T` to `int` for `T -> int`.
 */
fun PsiElement.applySubstitution(params: Map<GoTypeParamDefinition, GoTypeArgument>): Map<GoTypeReferenceExpression, GoTypeArgument> {
  if (params.isEmpty()) return emptyMap()
  return traverseSafe()
    .filterIsInstance<GoTypeReferenceExpression>()
    .mapNotNull { typeRef -> (typeRef.resolve() as? GoTypeParamDefinition)?.let { params[it] }?.let { typeRef to it } }
    .toMap()
}

/**
 * The type argument given for a type parameter, when the element is one of the substituted
 * parameters.
 */
operator fun GoSubstitution.get(element: PsiElement?): GoTypeArgument? = (element as? GoTypeParamDefinition)?.let { params[it] }
