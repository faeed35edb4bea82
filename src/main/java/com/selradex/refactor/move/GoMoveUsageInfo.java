/*
 * Wraps a reference as a usage entry and checks it for null before the UsageInfo constructor sees
 * it. A null reference ends in an IllegalArgumentException that names the parameter and the
 * constructor.
 */
package com.selradex.refactor.move;

import com.intellij.psi.PsiReference;
import com.intellij.usageView.UsageInfo;

import org.jetbrains.annotations.NotNull;

class GoMoveUsageInfo extends UsageInfo {
  GoMoveUsageInfo(@NotNull PsiReference reference) {
    super(checkNotNull(reference));
  }

  /**
   * Runs as the argument of the super call, so the check happens before UsageInfo is built. A
   * non-null reference is returned unchanged.
   */
  private static PsiReference checkNotNull(PsiReference reference) {
    if (reference == null) {
      $$$reportNull$$$0(0);
    }
    return reference;
  }

  /**
   * Throws on every call; the switch has only a default branch, so any index reports the
   * "reference" parameter of the constructor.
   */
  @SuppressWarnings("ALL")
  private static void $$$reportNull$$$0(int index) {
    Object[] args = new Object[3];
    switch (index) {
      default:
        args[0] = "reference";
        break;
    }
    args[1] = "com/selradex/refactor/move/GoMoveUsageInfo";
    args[2] = "<init>";
    String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", args);
    throw new IllegalArgumentException(message);
  }
}
