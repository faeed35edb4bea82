/*
 * Contract for one dataflow analysis: recalculate updates an instruction's state and returns true
 * on change, which the builder uses to decide whether to re-walk a loop.
 */
package com.selradex.dataflow;

import com.intellij.codeInsight.controlflow.Instruction;

import org.jetbrains.annotations.NotNull;

public interface GoDataFlowFunction {
  boolean recalculate(@NotNull Instruction instruction);

  @NotNull
  GoDataFlow getDataFlow();
}
