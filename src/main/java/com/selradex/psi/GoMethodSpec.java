package com.selradex.psi;

import com.selradex.stubs.GoMethodSpecStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * A method of an interface type, or an interface embedded in it (then without a name).
 */
public interface GoMethodSpec extends GoNamedSignatureOwner, StubBasedPsiElement<GoMethodSpecStub> {
  @Override
  @Nullable
  GoSignature getSignature(@Nullable PsiElement context);

  @Override
  @Nullable
  GoSignature getSignature();

  @Nullable
  GoTypeReferenceExpression getTypeReferenceExpression();

  @Override
  @Nullable
  PsiElement getIdentifier();

  @Override
  @Nullable
  GoType getGoTypeInner(@Nullable ResolveState context);

  @Nullable
  GoType getReceiverType();

  int getArity();
}
