// Stand-in for the host: helpers for injected fragments; this host builds none.
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InjectedLanguageUtilBase {
  private InjectedLanguageUtilBase() {
  }

  /** The pieces of an injected file; null for a file that is not injected (every file here). */
  @Nullable
  public static Place getShreds(@NotNull PsiFile injectedFile) {
    return null;
  }
}
