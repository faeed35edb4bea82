/*
 * Builds instantiated views of generic Go types and signatures by mapping type-parameter
 * definitions to type arguments and wrapping the original type or signature with that map.
 * Explicit arguments come from bracket expressions such as `F[int]` or from the argument list of a
 * qualifier's instantiated type. Inferred arguments come from runFunctionCallTypeInference, which
 * pairs declared parameter types with call argument types. The maps feed GoInstantiatedType.create
 * and GoInstantiatedSignature.create, and applySubstitution later turns a map into per-reference
 * replacements inside an element's subtree.
 */
package com.selradex.psi.impl.generics

import com.selradex.codeInsight.GoCodeInsightSettings
import com.selradex.psi.GoCallExpr
import com.selradex.psi.GoFunctionDeclaration
import com.selradex.psi.GoFunctionType
import com.selradex.psi.GoIndexOrSliceExpr
import com.selradex.psi.GoMethodDeclaration
import com.selradex.psi.GoNamedElement
import com.selradex.psi.GoQualifierOwner
import com.selradex.psi.GoReferenceExpression
import com.selradex.psi.GoResolvable
import com.selradex.psi.GoSignature
import com.selradex.psi.GoSignatureOwner
import com.selradex.psi.GoSpecType
import com.selradex.psi.GoType
import com.selradex.psi.GoTypeOwner
import com.selradex.psi.GoTypeParamDefinition
import com.selradex.psi.GoTypeReferenceExpression
import com.selradex.psi.GoTypeSpec
import com.selradex.psi.impl.GoPsiImplUtil
import com.selradex.psi.impl.GoPsiUtil
import com.selradex.psi.impl.GoTypeParametersAwareTypeReference
import com.selradex.psi.impl.GoTypeUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState
import com.intellij.psi.util.PsiTreeUtil

/**
 * For a method, the answer comes from the type spec its receiver resolves to, so a method whose
 * receiver does not resolve counts as non-generic.
 */
fun hasTypeParameters(declaration: GoNamedElement): Boolean {
  if (declaration is GoTypeSpec) {
    return declaration.specType.typeParameters != null
  }
  if (declaration is GoFunctionDeclaration) {
    return declaration.signature?.typeParameters != null
  }
  if (declaration is GoMethodDeclaration) {
    return declaration.resolveTypeSpec()?.specType?.typeParameters != null
  }
  return false
}

fun getInstantiatedType(indexOrSliceExpr: GoIndexOrSliceExpr, type: GoType, state: ResolveState?): GoType {
  val declaration = ((indexOrSliceExpr.expression as? GoResolvable)?.resolve())
  if (declaration is GoTypeSpec) {
    // A type spec gets at most one argument here; listOfNotNull yields an empty list when the
    // bracket holds none.
    val typeArguments = listOfNotNull(GoPsiUtil.getTypeArgument(indexOrSliceExpr))
    return GoPsiImplUtil.getTypeFromSpecIfNeeded(type, typeArguments) ?: type
  }
  if (declaration is GoFunctionDeclaration && type is GoFunctionType) {
    val signature = declaration.signature ?: return type
    val typeParameters = signature.typeParameters ?: return type
    val typeParams = GoTypeParametersAwareTypeReference.getTypeParamDefinitions(typeParameters)
    val typeArgs = getTypeArguments(indexOrSliceExpr)
    // The parameter and argument lists are empty, so only the explicit bracket arguments can bind
    // type parameters; a null result falls back to the uninstantiated type.
    val substitution = runFunctionCallTypeInference(typeParams, typeArgs, emptyList(), emptyList(), state)
    return substitution?.let { GoInstantiatedType.create(type, it, indexOrSliceExpr) } ?: type
  }
  return type
}

fun getInstantiatedUnderlyingType(underlyingType: GoType, type: GoType): GoType {
  // With type-parameter support switched off in settings, no substitution is attempted.
  if (!GoCodeInsightSettings.getInstance().isEnableTypeParametersSupport) return underlyingType

  // The type parameters come from the spec type that encloses the underlying type, not from `type`
  // itself.
  val specType = PsiTreeUtil.getStubOrPsiParentOfType(underlyingType, GoSpecType::class.java)
  val typeParameters =  specType?.typeParameters
  val typeParams = typeParameters?.let { GoTypeParametersAwareTypeReference.getTypeParamDefinitions(it) }
  if (typeParams != null) {
    val typeArgs = (type.toInstantiated().getTypeArgumentList()).map { GoTypeArgument.Type(it) }
    // zip pairs by position and stops at the shorter list, so parameters [K, V] with arguments
    // [string] give {K: string}, and V stays unsubstituted.
    val substitution = typeParams.zip(typeArgs).toMap()
    return GoInstantiatedType.create(underlyingType, substitution, type)
  }
  return underlyingType
}

fun getInstantiatedSignature(call: GoCallExpr, declaration: GoSignatureOwner, state: ResolveState?): GoSignature? {
  val signature = declaration.signature ?: return null
  if (declaration is GoFunctionDeclaration) {
    val typeParameters = signature.typeParameters ?: return null
    val typeParams = GoTypeParametersAwareTypeReference.getTypeParamDefinitions(typeParameters)
    val parameterTypes = getParameterTypes(signature)
    // The `return null` inside the lambda leaves the whole function, so a single argument of
    // unknown type abandons instantiation.
    val argumentTypes = call.argumentList.expressionList.map { it.getGoType(state) ?: return null }
    // A call such as `F[int](x)` supplies explicit arguments; a plain `F(x)` relies on inference
    // alone.
    val typeArgs = (call.expression as? GoIndexOrSliceExpr)?.let { getTypeArguments(it) } ?: emptyList()
    val substitution = runFunctionCallTypeInference(typeParams, typeArgs, parameterTypes, argumentTypes, state)
    return substitution?.let { GoInstantiatedSignature.create(declaration, it, call) }
  }
  if (declaration is GoMethodDeclaration) {
    val spec = declaration.resolveTypeSpec() ?: return null
    val typeParameters = spec.specType?.typeParameters ?: return null
    val typeParams = GoTypeParametersAwareTypeReference.getTypeParamDefinitions(typeParameters)
    // Both receiver and qualifier types drop pointers and parentheses, so a receiver `*List[T]`
    // can be unified with a qualifier of type `List[int]`, binding T to int.
    val source = declaration.receiverType?.let { GoTypeUtil.unwrapPointerAndParTypes(it) } ?: return null
    val target = (call.expression as? GoQualifierOwner)?.expressionQualifier?.getGoType(state)?.let { GoTypeUtil.unwrapPointerAndParTypes(it) } ?: return null
    val substitution = runFunctionCallTypeInference(typeParams, emptyList(), listOf(source), listOf(target), state)
    return substitution?.let { GoInstantiatedSignature.create(declaration, it, call) }
  }
  return null
}

fun getInstantiatedResultType(call: GoCallExpr): GoType? {
  // Only calls whose signature already resolved to an instantiated one yield a result; any other
  // call gives null.
  val signature = call.resolveSignature() as? GoInstantiatedSignature ?: return null
  return signature.signature.resultType.withInstantiation(signature)
}

fun getInstantiatedType(ref: GoReferenceExpression, resolvedType: GoType, state: ResolveState?): GoType {
  // Without a typed qualifier, as in a bare name, there is nothing to take type arguments from.
  val qualifierType = (ref.qualifier as? GoTypeOwner)?.getGoType(state) ?: return resolvedType
  val substitution = getExplicitParamSubstitution(qualifierType, state)
  return if (substitution.isNotEmpty()) GoInstantiatedType.create(resolvedType, substitution, ref) else resolvedType
}

private fun getExplicitParamSubstitution(type: GoType, state: ResolveState?): Map<GoTypeParamDefinition, GoTypeArgument> {
  val instantiatedType = GoTypeUtil.unwrapPointerAndParTypes(type).toInstantiated()
  val typeArgs = instantiatedType.getTypeArgumentList().map { GoTypeArgument.Type(it) }
  // Every failed step from here on yields an empty map, which the caller treats as no
  // instantiation.
  val declaration = (instantiatedType.type.typeReferenceExpression?.resolve(state)) ?: return emptyMap()
  val specType = (declaration as? GoTypeSpec)?.specType ?: return emptyMap()
  val typeParameters = specType.typeParameters ?: return emptyMap()
  val typeParams = GoTypeParametersAwareTypeReference.getTypeParamDefinitions(typeParameters) ?: return emptyMap()
  return typeParams.zip(typeArgs).toMap()
}

private fun getParameterTypes(signature: GoSignature): List<GoType> =
  signature.parameters.parameterDeclarationList.flatMap {
    val type = it.type
    val paramsCount = it.paramDefinitionList.size.coerceAtLeast(1)
    generateSequence { type }.take(paramsCount)
  }

private fun getTypeArguments(calledExpression: GoIndexOrSliceExpr): List<GoTypeArgument> {
  // When the bracket contents parsed as a type list, each listed type becomes an argument;
  // otherwise only the first index expression is kept, as an expression argument.
  val type = calledExpression.type
  if (type != null) {
    return GoTypeUtil.getListOfTypesFromTypeList(type).map { GoTypeArgument.Type(it) }
  }
  else {
    return listOf(GoTypeArgument.Expression(calledExpression.indices.first))
  }
}

/**
 * maps type parameter references (e.g. `A`) to provided type arguments
 */
internal fun applySubstitution(element: PsiElement, substitution: GoSubstitution): Map<GoTypeReferenceExpression, GoTypeArgument> {
  if (substitution.isEmpty()) return emptyMap()
  // Results are keyed by reference element, so every occurrence of a substituted parameter in the
  // subtree gets its own entry, while references that resolve to no substituted parameter are
  // dropped.
  return element.traverseSafe()
    .filterIsInstance<GoTypeReferenceExpression>()
    .mapNotNull { typeRef -> substitution[typeRef.resolve()]?.let { typeRef to it } }
    .toMap()
}
