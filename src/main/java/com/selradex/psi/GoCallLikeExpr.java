/*
 * Shared base for call expressions that supplies a default signature lookup. It tries the resolved
 * declaration first and otherwise falls back to the callee's function type.
 */
package com.selradex.psi;

import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoCallLikeExpr extends GoExpression {

  @NotNull
  GoExpression getExpression();

  @Nullable
  default GoSignature resolveSignature() {
    // Resolves the call to a declaration that owns a named signature; null sends the lookup to the
    // function-type fallback.
    GoNamedSignatureOwner declaration = GoInspectionUtil.resolveCall(this);
    // chooseNotNull prefers the call-site signature getSignature(this) and uses the declaration's
    // plain signature only when that is null.
    return declaration != null ? ObjectUtils.chooseNotNull(declaration.getSignature(this), declaration.getSignature()) 
                               : GoTypeUtil.getSignatureFromFunctionType(this);
  }
}
