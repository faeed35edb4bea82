/*
 * Describes one type spec: a name, optional type parameters and the right-hand side held by a
 * GoSpecType. It is stub-based through GoTypeSpecStub and lists the methods attached to the type.
 */
package com.selradex.psi;

import com.selradex.stubs.GoTypeSpecStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.StubBasedPsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "Name [TypeParams] Type" or the alias form "Name = Type" inside a type declaration.
 */
public interface GoTypeSpec extends GoNamedElement, GoTypeParametersOwner, StubBasedPsiElement<GoTypeSpecStub> {
  @NotNull
  GoSpecType getSpecType();

  @Override
  @Nullable
  GoTypeParameters getTypeParameters();

  /**
   * Nullable here, while GoSpecType.getIdentifier is not, so a spec whose name is missing can
   * still exist.
   */
  @Override
  @Nullable
  PsiElement getIdentifier();

  /**
   * The = token of the alias form, null for an ordinary type definition.
   */
  @Nullable
  PsiElement getAssign();

  @Override
  @Nullable
  GoType getGoTypeInner(@Nullable ResolveState context);

  @NotNull
  List<GoMethodDeclaration> getMethods();

  /**
   * Typed as GoNamedSignatureOwner, wider than getMethods, so it can hold method specs as well as
   * method declarations.
   */
  @NotNull
  List<GoNamedSignatureOwner> getAllMethods();

  @Override
  boolean shouldGoDeeper();

  boolean isTypeAlias();
}
