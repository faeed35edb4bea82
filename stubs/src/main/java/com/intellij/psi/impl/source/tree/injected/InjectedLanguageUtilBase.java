// Stand-in for the host: helpers for injected fragments; this host keeps no shreds of them.
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InjectedLanguageUtilBase {
  private InjectedLanguageUtilBase() {
  }

  /** The pieces of an injected file; null, as the stand-in host keeps none (an injected file is one piece, its host's range). */
  @Nullable
  public static Place getShreds(@NotNull PsiFile injectedFile) {
    return null;
  }
}
