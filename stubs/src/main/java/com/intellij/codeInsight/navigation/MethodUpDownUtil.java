// Stand-in for the host: navigation offsets of declarations.
package com.intellij.codeInsight.navigation;

import com.intellij.psi.PsiElement;

import java.util.Arrays;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class MethodUpDownUtil {
  private MethodUpDownUtil() {
  }

  /** The sorted, distinct offsets of the elements (where their names are). */
  public static int @NotNull [] offsetsFromElements(@NotNull Collection<? extends PsiElement> elements) {
    return elements.stream().mapToInt(PsiElement::getTextOffset).sorted().distinct().toArray();
  }
}
