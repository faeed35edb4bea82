// Stand-in for the host: gives the control flow of the code around an element.
package com.intellij.codeInsight.controlflow;

import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ObjectIntHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ControlFlowProvider {
  @Nullable ControlFlow getControlFlow(@NotNull PsiElement element);

  @Nullable String getAdditionalInfo(@NotNull Instruction instruction);

  /** For each element of the flow, the number of its instruction. */
  @NotNull ObjectIntHashMap<PsiElement> getPsiToControlFlowMapping(@NotNull PsiElement element);
}
