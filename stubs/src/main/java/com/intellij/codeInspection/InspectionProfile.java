// Stand-in for the host: a set of inspections with their settings.
package com.intellij.codeInspection;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;

public interface InspectionProfile {
  /** Changes the settings of the inspection named by the key (its short name) as used for the element. */
  <T extends InspectionProfileEntry> void modifyToolSettings(@NotNull Key<T> shortNameKey, @NotNull PsiElement psiElement,
                                                             @NotNull Consumer<? super T> toolConsumer);
}
