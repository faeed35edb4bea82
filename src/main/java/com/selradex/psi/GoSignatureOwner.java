/*
 * Signature owners get default result and body lookups, built on getSignature and on the owner's
 * direct children.
 */
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Nullable;

/**
 * An element with a function signature: functions, methods, function literals and types.
 */
public interface GoSignatureOwner extends GoCompositeElement {
  @Nullable
  GoSignature getSignature();

  @Nullable
  default GoResult getResult() {
    GoSignature signature = getSignature();
    return signature != null ? signature.getResult() : null;
  }

  /**
   * This is null-safe: it returns null when there is no signature, and otherwise the signature's
   * result type, which is non-null.
   */
  @Nullable
  default GoType getResultType() {
    GoSignature signature = getSignature();
    return signature != null ? signature.getResultType() : null;
  }

  /**
   * Only direct children are searched, through PsiTreeUtil.getChildOfType, so a block nested
   * deeper is not found.
   */
  @Nullable
  default GoBlock getBlockIfExists() {
    return PsiTreeUtil.getChildOfType(this, GoBlock.class);
  }
}
