/*
 * Offers to change a named function or method's signature to an expected one, starting from an
 * expression that refers to it. The expression is resolved to its declaration. The same expression
 * is returned as the location the refactoring should skip, so this usage is left out of the
 * rewrite. The base receives false as its third argument.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoResolvable;
import com.selradex.psi.GoSignature;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoChangeSignatureFromFunctionTypeQuickFix extends GoChangeSignatureToExpectedQuickFix {
  public GoChangeSignatureFromFunctionTypeQuickFix(@NotNull GoExpression expression, @NotNull GoSignature expectedSignature) {
    super(expression, expectedSignature, false);
  }

  @Nullable
  @Override
  protected GoNamedSignatureOwner getMethod(@NotNull PsiElement element) {
    // Elements that cannot be resolved give no method, and the fix has nothing to change.
    GoResolvable location = ObjectUtils.tryCast(element, GoResolvable.class);
    if (location == null) {
      return null;
    }
    // A reference that resolves to anything other than a named signature owner also yields null.
    return ObjectUtils.tryCast(location.resolve(), GoNamedSignatureOwner.class);
  }

  @Nullable
  @Override
  protected GoCompositeElement getLocationToSkip(@NotNull PsiElement element) {
    return ObjectUtils.tryCast(element, GoResolvable.class);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.change.signature.from.function.type.name");
  }
}
