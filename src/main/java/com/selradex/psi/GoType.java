package com.selradex.psi;

import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.generics.GoInstantiatedElement;
import com.selradex.psi.impl.generics.GoInstantiatedType;
import com.selradex.stubs.GoTypeStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type as written in source, or a light type made while resolving. Named types resolve to their
 * type spec; the underlying type follows named types down to a type literal.
 */
public interface GoType extends GoCompositeElement, GoQualifier, StubBasedPsiElement<GoTypeStub> {
  @Nullable
  GoTypeReferenceExpression getTypeReferenceExpression();

  @Nullable
  GoTypeArguments getTypeArguments();

  @NotNull
  GoType getUnderlyingType(@Nullable ResolveState context);

  /**
   * The underlying type as seen from the given element, which decides e.g. the build constraints
   * and type arguments in effect.
   */
  @NotNull
  default GoType getUnderlyingType(@NotNull PsiElement context) {
    return getUnderlyingType(GoPsiImplUtil.createContextOnElement(context));
  }

  @NotNull
  GoType getContextlessUnderlyingType();

  @Nullable
  PsiElement resolve(@Nullable ResolveState context);

  /**
   * Resolves as seen from the given context: a {@link PsiElement} (which decides e.g. the build
   * constraints and type arguments in effect), a {@link ResolveState}, or {@code null} for none.
   * The parameter is an {@code Object} so that {@code resolve(null)} picks
   * {@link #resolve(ResolveState)} instead of being ambiguous.
   */
  @Nullable
  default PsiElement resolve(@Nullable Object context) {
    if (context == null || context instanceof ResolveState) return resolve((ResolveState)context);
    if (context instanceof PsiElement) return resolve(GoPsiImplUtil.createContextOnElement((PsiElement)context));
    throw new IllegalArgumentException("Not a resolve context: " + context.getClass().getName());
  }

  @Nullable
  default PsiElement contextlessResolve() {
    return resolve((ResolveState)null);
  }

  @NotNull
  String getPresentationText();

  @NotNull
  GoInstantiatedType toInstantiated();

  @NotNull
  GoType withInstantiation(@Nullable GoInstantiatedElement instantiation);

  /**
   * For an instantiated generic type, the type with its type arguments put in; any other type is
   * returned as it is.
   */
  @NotNull
  default GoType unwrapInstantiation() {
    if (!(this instanceof GoInstantiatedType)) return this;
    GoInstantiatedType instantiated = (GoInstantiatedType)this;
    GoType expanded = instantiated.expand();
    return expanded != null ? expanded : instantiated.getType();
  }
}
