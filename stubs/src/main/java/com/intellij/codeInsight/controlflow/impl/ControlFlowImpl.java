// Stand-in for the host: a control flow graph held as its array of instructions, each numbered by its index.
package com.intellij.codeInsight.controlflow.impl;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.Instruction;

import org.jetbrains.annotations.NotNull;

public class ControlFlowImpl implements ControlFlow {
  private final Instruction[] myInstructions;

  public ControlFlowImpl(Instruction @NotNull [] instructions) {
    myInstructions = instructions;
    // An instruction's number is its index in the flow.
    for (int i = 0; i < instructions.length; i++) {
      if (instructions[i] instanceof InstructionImpl) ((InstructionImpl)instructions[i]).myNumber = i;
    }
  }

  @Override
  public Instruction @NotNull [] getInstructions() {
    return myInstructions;
  }
}
