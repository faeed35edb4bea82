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

  @Nullable
  GoTypeParameters getTypeParameters();

  @Nullable
  PsiElement getIdentifier();

  @Nullable
  PsiElement getAssign();

  @Nullable
  GoType getGoTypeInner(@Nullable ResolveState context);

  @NotNull
  List<GoMethodDeclaration> getMethods();

  @NotNull
  List<GoNamedSignatureOwner> getAllMethods();

  boolean shouldGoDeeper();

  boolean isTypeAlias();
}
