package com.selradex.psi.impl.generics

import com.selradex.psi.GoInterfaceType
import com.selradex.psi.GoType
import com.selradex.psi.GoTypeParamDefinition
import com.selradex.psi.GoTypeParameterDeclaration
import com.selradex.psi.GoTypeReferenceExpression
import com.selradex.psi.impl.GoLightType
import com.selradex.psi.impl.GoPsiImplUtil
import com.selradex.psi.impl.GoTypeUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState
import com.intellij.psi.util.PsiTreeUtil

private const val SUBSTITUTIONS_THRESHOLD = 1000

fun runFunctionCallTypeInference(
    typeParameters: List<GoTypeParamDefinition>,
    typeArguments: List<GoTypeArgument>,
    parameters: List<GoType>,
    arguments: List<GoType>,
    state: ResolveState?,
): Map<GoTypeParamDefinition, GoTypeArgument>? {
    val context = GoPsiImplUtil.getContextElement(state)

    // If function has no type parameters, return empty substitution
    if (typeParameters.isEmpty()) return emptyMap()

    // Mismatched arity cannot be unified and counts as failure.
    if (parameters.size != arguments.size) return null

    // Explicit type arguments
    var inferredSubstitution = typeParameters.zip(typeArguments).toMap()

    // if all type arguments are explicitly provided, there's no need for inference
    if (typeParameters.size == typeArguments.size) return inferredSubstitution

    // Constraint type inference is run before type inference by unification
    if (inferredSubstitution.isNotEmpty()) {
        val constraintInferredSubstitution = runConstraintTypeInference(typeParameters, inferredSubstitution, state)
        // null means that failure happened during constraint type inference
        // It's a signal to fail type inference immediately
        if (constraintInferredSubstitution == null || constraintInferredSubstitution.size == typeParameters.size) {
            return constraintInferredSubstitution
        }
        inferredSubstitution = constraintInferredSubstitution
    }

    // Type inference by unification of typed arguments with parametrized parameters
    val zippedTypes = parameters.zip(arguments)
    val unifier = Unifier(typeParameters, inferredSubstitution, bidirectional = false)
    // Untyped constants are left out here so that typed arguments decide first. Parameters that
    // mention no type parameter give nothing to unify.
    val inferenceZippedTypes = zippedTypes.filter { (p, a) -> a !is GoLightType.LightUntypedType && p.isParametrized(typeParameters) }
    inferredSubstitution = unifier.unify(inferenceZippedTypes, state) ?: return null

    // if all type parameters are inferred, there's no need to run fallback type inference
    if (inferredSubstitution.size == typeParameters.size) return inferredSubstitution

    // Constraint inference might produce new results which should be added to substitution
    inferredSubstitution = runConstraintTypeInference(typeParameters, inferredSubstitution, state) ?: return null

    // if all type parameters are inferred, there's no need to run fallback type inference
    if (inferredSubstitution.size == typeParameters.size) return inferredSubstitution

    // Run type inference again with fallback to default types on unresolved untyped constants
    // It's known as type defaulting in Go spec
    val fallbackInferenceZippedTypes = zippedTypes.mapNotNull { (p, a) ->
        if (a is GoLightType.LightUntypedType) {
            val ref = p.resolveTypeParamReference(context)
            // Only a parameter that resolves to a type parameter not yet inferred takes the
            // default type. For example, an untyped 1 defaults to int under the Go spec.
            if (ref != null && inferredSubstitution[ref] == null) p to a.defaultType else null
        } else {
            null
        }
    }
    inferredSubstitution = unifier.unify(fallbackInferenceZippedTypes, state) ?: return null

    // if all type parameters are inferred, there's no need to run constraint type inference again
    if (inferredSubstitution.size == typeParameters.size) return inferredSubstitution

    // Constraint inference might produce new results which should be added to substitution
    inferredSubstitution = runConstraintTypeInference(typeParameters, inferredSubstitution, state) ?: return null

    // Partially inferred substitution is a failure
    if (inferredSubstitution.size != typeParameters.size) return null
    return inferredSubstitution
}

/**
 * @return `null` if error happens
 */
private fun runConstraintTypeInference(
    typeParameters: List<GoTypeParamDefinition>,
    inferred: Map<GoTypeParamDefinition, GoTypeArgument>,
    state: ResolveState?,
): Map<GoTypeParamDefinition, GoTypeArgument>? {
    val unifier = Unifier(typeParameters, inferred, bidirectional = true)
    // Type parameters without a declaration or without a single-term constraint are skipped. Each
    // remaining one is paired with its constraint's core type.
    val zippedTypes = typeParameters.mapNotNull {
        val typeParamDecl = it.getDeclaration() ?: return@mapNotNull null
        val inferredType = typeParamDecl.getStructuralConstraintType(state)
        if (inferredType != null) {
            it.getGoType(state) to inferredType
        } else {
            null
        }
    }
    // May return `null` as its result
    var inferredSubstitution = unifier.unify(zippedTypes, state) ?: return null

    // Try to apply newly inferred type to infer new type params
    val unifiedTypeJoinedWithInference = HashMap(inferredSubstitution)
    val instantiatedSubstitutions = HashMap<GoTypeParamDefinition, GoTypeArgument>()
    var iterations = 0
    val context = GoPsiImplUtil.getContextElement(state)
    // Substitute inferred types into each other until nothing changes
    do {
        // Results from the previous pass are merged in before the next one starts. The first pass
        // adds nothing.
        unifiedTypeJoinedWithInference += instantiatedSubstitutions
        instantiatedSubstitutions.clear()
        for ((typeParam, inferredTypeArgument) in unifiedTypeJoinedWithInference) {
            val instantiatedType = GoInstantiatedType.create(inferredTypeArgument.type, unifiedTypeJoinedWithInference, inferredTypeArgument.type)
            if (!GoTypeUtil.identical(instantiatedType, inferredTypeArgument.type, context)) {
                instantiatedSubstitutions[typeParam] = GoTypeArgument.Type(instantiatedType)
            }
        }
        iterations++
    } while (instantiatedSubstitutions.isNotEmpty() && iterations < SUBSTITUTIONS_THRESHOLD)
    // Throws IllegalStateException once 1000 passes have run.
    check(iterations < SUBSTITUTIONS_THRESHOLD) {
        "Too many substitutions during constraint type inference are detected (possible infinite loop)"
    }
    // Remove substitutions of parametrized types from the result
    inferredSubstitution = unifiedTypeJoinedWithInference.filter { !it.value.type.isParametrized(typeParameters) }
    return inferredSubstitution
}

private fun GoType.isParametrized(typeParameters: List<GoTypeParamDefinition>): Boolean {
    val instantiated = this.toInstantiated() ?: return false
    return instantiated.type.traverseSafe().any {
        // References already covered by the type's own substitution are not counted as free type
        // parameters.
        it is GoTypeReferenceExpression && !instantiated.substitution.contains(it) && typeParameters.contains(it.resolve())
    }
}

fun GoType.resolveTypeParamReference(context: PsiElement?): GoTypeParamDefinition? {
    return GoTypeUtil.resolveNamedType(this, context) as? GoTypeParamDefinition
}

private fun GoTypeParamDefinition.getDeclaration(): GoTypeParameterDeclaration? =
    PsiTreeUtil.getStubOrPsiParent(this) as? GoTypeParameterDeclaration

/**
 * Returns the type of the only term if interface type restricts set of possible types by exactly one type.
 *
 * For example:
 * ```go
 * interface {                                   interface {               interface {
 *     ~string | ~int                                ~string                           ~string | ~int16 | ~byte
 * }                                             }                         }
 * ```
 * For left interface the return value is null, for the middle one the value is `string`, for the right interface the value is also null.
 */
private fun GoTypeParameterDeclaration.getStructuralConstraintType(state: ResolveState?): GoType? {
    val constraintInterface = this.type?.getUnderlyingType(state) as? GoInterfaceType ?: return null
    val terms = computeTypeSet(constraintInterface, state) as? GoTypeSet.Terms ?: return null
    // No terms or several terms give null.
    return terms.terms.singleOrNull()?.type
}
