/*
 * Static helpers over a built control flow: a reachability test, a back-edge test by instruction
 * number, and a lookup from a PSI element to its nearest mapped instruction through the provider's
 * cached mapping.
 */
package com.selradex.controlflow;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.ControlFlowUtil;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ObjectIntHashMap;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoControlFlowUtil {
  public static boolean hasUnreachableInstructions(@NotNull ControlFlow controlFlow) {
    Instruction[] instructions = controlFlow.getInstructions();
    Set<Instruction> visitedInstructions = new HashSet<>();

    // Marks every instruction reachable from instruction 0; any instruction not marked is
    // unreachable.
    ControlFlowUtil.process(instructions, 0, instruction -> {
      visitedInstructions.add(instruction);
      return true;
    });

    for (Instruction instruction : instructions) {
      if (!visitedInstructions.contains(instruction)) {
        return true;
      }
    }

    return false;
  }

  public static boolean isBackEdge(@NotNull Instruction start,
                                   @NotNull Instruction end) {

    final int startIdx = start.num();
    final int endIdx   = end.num();
    // True only for a jump to a lower number, for example 7 to 3; an edge from 3 to 3 is not a
    // back edge here.
    return startIdx > endIdx;
  }

  @Nullable
  public static Instruction correspondingInstruction(@NotNull PsiElement element,
                                                     @NotNull PsiElement enclosingFunction,
                                                     @NotNull ControlFlow controlFlow) {
    ObjectIntHashMap<PsiElement> mapping = GoControlFlowProvider.INSTANCE.getPsiToControlFlowMapping(enclosingFunction);

    // Climbs toward the function but stops before it; a negative index means that ancestor has no
    // instruction. controlFlow must be the flow the mapping was built from, or the index can point
    // to the wrong instruction.
    for (PsiElement e = element; e != enclosingFunction && e != null; e = e.getParent()) {
      int instructionIdx = mapping.get(e);
      if (instructionIdx >= 0) return controlFlow.getInstructions()[instructionIdx];
    }

    return null;
  }
}
