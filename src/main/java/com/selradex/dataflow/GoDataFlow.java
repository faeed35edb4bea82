/*
 * Holds the dataflow results for one control flow: a nilness flow sized by instruction count, a
 * vars-and-errors flow, and a set of instructions marked unreachable. The shared EMPTY instance
 * combines the EMPTY sub-flows with its own set, and the builder returns it when analysis is
 * skipped. Analysis functions mark instructions through setUnreachable, and later steps query them
 * with isUnreachable.
 */
package com.selradex.dataflow;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.Instruction;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GoDataFlow {

  /**
   * Empty data flow, used when the control flow is not analysed
   */
  public static final GoDataFlow EMPTY = new GoDataFlow();

  @NotNull
  private final GoNilnessDataFlow myNilnessDataFlow;
  @NotNull
  private final GoVarsAndErrorsDataFlow myVarsAndErrorsDataFlow;
  @NotNull
  private final Set<Instruction> myUnreachable;

  public GoDataFlow(@NotNull ControlFlow controlFlow) {
    myUnreachable = new HashSet<Instruction>();
    // The nilness flow is sized by the length of the instruction array, so it has one slot per
    // instruction of this control flow.
    myNilnessDataFlow = new GoNilnessDataFlow(controlFlow.getInstructions().length);
    myVarsAndErrorsDataFlow = new GoVarsAndErrorsDataFlow(controlFlow);
  }

  /**
   * Creates empty data flow
   */
  private GoDataFlow() {
    myUnreachable = new HashSet<Instruction>();
    myNilnessDataFlow = GoNilnessDataFlow.EMPTY;
    myVarsAndErrorsDataFlow = GoVarsAndErrorsDataFlow.EMPTY;
  }

  @NotNull
  public GoNilnessDataFlow getNilnessDataFlow() {
    return myNilnessDataFlow;
  }

  @NotNull
  public GoVarsAndErrorsDataFlow getVarsAndErrorsDataFlow() {
    return myVarsAndErrorsDataFlow;
  }

  public boolean isUnreachable(@NotNull Instruction instruction) {
    return myUnreachable.contains(instruction);
  }

  /**
   * Marking an instruction twice, or clearing one that is not marked, leaves the set unchanged.
   */
  public void setUnreachable(@NotNull Instruction instruction, boolean unreachable) {
    if (unreachable) {
      myUnreachable.add(instruction);
    }
    else {
      myUnreachable.remove(instruction);
    }
  }
}
