/*
 * PSI element for a struct field written only as a type, T or *T, built either from a stub or from
 * a parsed tree node. Its identifier is not stored anywhere. getTypeReferenceExpression steps
 * through at most one pointer level to reach the type reference, and getIdentifier takes that
 * reference's identifier. Type resolution goes to GoPsiImplUtil.getGoTypeInner with the caller's
 * resolve state.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoAnonymousFieldDefinitionStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoAnonymousFieldDefinitionImpl extends GoNamedElementImpl<GoAnonymousFieldDefinitionStub> implements GoAnonymousFieldDefinition {
  public GoAnonymousFieldDefinitionImpl(@NotNull GoAnonymousFieldDefinitionStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoAnonymousFieldDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitAnonymousFieldDefinition(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Go visitors get the specific visitAnonymousFieldDefinition callback through the typed
    // overload; any other visitor falls back to the superclass's generic handling.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public GoType getType() {
    // The getter is @NotNull, so the lookup is passed through notNullChild and callers need no
    // null check.
    return notNullChild(GoParserPsiTreeUtil.getStubChildOfType(this, GoType.class));
  }

  @Nullable
  @Override
  public PsiElement getIdentifier() {
    // The field is named after the type it embeds.
    GoTypeReferenceExpression reference = getTypeReferenceExpression();
    // Null whenever the embedded type yields no reference, including an unfinished pointer type.
    return reference != null ? reference.getIdentifier() : null;
  }

  @Nullable
  @Override
  public GoTypeReferenceExpression getTypeReferenceExpression() {
    // The child is the embedded type T or *T; the reference is the name inside it.
    GoType type = GoParserPsiTreeUtil.getStubChildOfType(this, GoType.class);
    // Only one level is stripped, so *T gives T. The pointer's own element type may be null, which
    // the check below turns into a null result.
    if (type instanceof GoPointerType) type = ((GoPointerType)type).getType();
    return type != null ? type.getTypeReferenceExpression() : null;
  }

  @Nullable
  @Override
  public GoType getGoTypeInner(ResolveState context) {
    return GoPsiImplUtil.getGoTypeInner(this, context);
  }
}
