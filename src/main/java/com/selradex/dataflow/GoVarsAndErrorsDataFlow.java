/*
 * Keeps, for each control-flow instruction number, a mutable map from a variable to the error
 * variables that came with it. The public constructor fills one empty HashMap per instruction, so
 * getVarsAndErrors hands back a live map that the data flow function edits in place.
 */
package com.selradex.dataflow;

import com.selradex.psi.GoNamedElement;
import com.intellij.application.options.codeStyle.arrangement.util.IntObjectMap;
import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.Instruction;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GoVarsAndErrorsDataFlow {
  public static final GoVarsAndErrorsDataFlow EMPTY = new GoVarsAndErrorsDataFlow();

  private final IntObjectMap<Map<GoNamedElement, Set<GoNamedElement>>> myVarsAndErrors;

  public GoVarsAndErrorsDataFlow(@NotNull ControlFlow controlFlow) {
    int size = controlFlow.getInstructions().length;
    myVarsAndErrors = new IntObjectMap<>(size);
    for (int i = 0; i < size; i++) {
      myVarsAndErrors.set(i, new HashMap<>());
    }
  }

  private GoVarsAndErrorsDataFlow() {
    myVarsAndErrors = new IntObjectMap<>();
  }

  @NotNull
  public Map<GoNamedElement, Set<GoNamedElement>> getVarsAndErrors(@NotNull Instruction instruction) {
    // requireNonNull throws if no map is stored under the instruction's number.
    return Objects.requireNonNull(myVarsAndErrors.get(instruction.num()));
  }
}
