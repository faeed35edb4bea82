// Stand-in for the host: the built-in formatter, which works through the formatting model builders.
package com.intellij.formatting.service;

import com.intellij.psi.PsiFile;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CoreFormattingService implements FormattingService {
  @Override
  public @NotNull Set<Feature> getFeatures() {
    return EnumSet.allOf(Feature.class);
  }

  @Override
  public boolean canFormat(@NotNull PsiFile file) {
    return true;
  }
}
