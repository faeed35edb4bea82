// Stand-in for the host: something that formats files (the built-in formatter or an outside tool).
package com.intellij.formatting.service;

import com.intellij.psi.PsiFile;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FormattingService {
  enum Feature {
    FORMAT_FRAGMENTS,
    OPTIMIZE_IMPORTS
  }

  @NotNull Set<Feature> getFeatures();

  boolean canFormat(@NotNull PsiFile file);

  /** The service that has to run before this one, if any. */
  default @Nullable Class<? extends FormattingService> runAfter() {
    return null;
  }
}
