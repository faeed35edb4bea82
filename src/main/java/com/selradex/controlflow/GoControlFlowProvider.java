/*
 * Finds the Go function declaration or function literal around an element, builds that function's
 * control flow and a map from PSI elements to instruction numbers, and caches both on the function
 * so repeated lookups inside it reuse them. The mapping is built from the cached flow, so its
 * numbers index into that same instruction array.
 */
package com.selradex.controlflow;

import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.ControlFlowProvider;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ObjectIntHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoControlFlowProvider implements ControlFlowProvider {

  public static final GoControlFlowProvider INSTANCE = new GoControlFlowProvider();

  @Nullable
  @Override
  public ControlFlow getControlFlow(@NotNull PsiElement element) {
    // Non-strict, so the element itself counts; a nested function literal is its own scope rather
    // than part of its outer function.
    PsiElement fnPsi = PsiTreeUtil.getNonStrictParentOfType(element, GoFunctionOrMethodDeclaration.class, GoFunctionLit.class);
    if (fnPsi == null) return null;

    // The cached value depends on the function element, so it is dropped when that element
    // changes.
    return CachedValuesManager.getCachedValue(fnPsi, () -> CachedValueProvider.Result.create(buildControlFlow(fnPsi), fnPsi));
  }

  @Nullable
  @Override
  public String getAdditionalInfo(@NotNull Instruction instruction) {
    return null;
  }

  @NotNull
  @Override
  public ObjectIntHashMap<PsiElement> getPsiToControlFlowMapping(@NotNull PsiElement element) {
    PsiElement fnPsi = PsiTreeUtil.getNonStrictParentOfType(element, GoFunctionOrMethodDeclaration.class, GoFunctionLit.class);
    return fnPsi == null ? EMPTY_MAP : CachedValuesManager.getCachedValue(
      fnPsi, () -> CachedValueProvider.Result.create(buildMapping(getControlFlow(fnPsi)), fnPsi)
    );
  }

  @Nullable
  private static ControlFlow buildControlFlow(@NotNull PsiElement element) {
    return (element instanceof GoFunctionOrMethodDeclaration || element instanceof GoFunctionLit) ? new GoControlFlowBuilder().getControlFlow(element) : null;
  }

  /**
   * One empty map shared by every empty result, so callers must not modify a returned map.
   */
  private static final ObjectIntHashMap<PsiElement> EMPTY_MAP = new ObjectIntHashMap<>();

  @NotNull
  private static ObjectIntHashMap<PsiElement> buildMapping(@Nullable ControlFlow controlFlow) {
    if (controlFlow == null) return EMPTY_MAP;
    Instruction[] instructions = controlFlow.getInstructions();
    if (instructions.length == 0) return EMPTY_MAP;

    ObjectIntHashMap<PsiElement> map = new ObjectIntHashMap<>();
    for (Instruction i : instructions) {
      PsiElement element = i.getElement();
      // If several instructions carry the same element, the later put wins; for example, an
      // element at instructions 2 and 5 maps to 5.
      if (element != null) map.put(element, i.num());
    }
    return !map.isEmpty() ? map : EMPTY_MAP;
  }
}
