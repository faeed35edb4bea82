/*
 * Offers to change a named declaration's signature to an expected one, acting on the declaration
 * itself rather than on a usage. The element is cast straight to the signature owner, and no
 * location is skipped. The base receives true as its third argument.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoSignature;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoChangeSignatureFromStandardMethodQuickFix extends GoChangeSignatureToExpectedQuickFix {
  public GoChangeSignatureFromStandardMethodQuickFix(@NotNull GoNamedSignatureOwner signatureOwner, @NotNull GoSignature expectedSignature) {
    super(signatureOwner, expectedSignature, true);
  }

  @Nullable
  @Override
  protected GoNamedSignatureOwner getMethod(@NotNull PsiElement element) {
    return ObjectUtils.tryCast(element, GoNamedSignatureOwner.class);
  }

  @Nullable
  @Override
  protected GoCompositeElement getLocationToSkip(@NotNull PsiElement element) {
    // The element is the declaration, so there is no usage site to exclude.
    return null;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.change.signature.to.expected.name");
  }
}
