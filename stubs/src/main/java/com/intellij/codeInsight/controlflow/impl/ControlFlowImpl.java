// Stand-in for the host: a control flow graph held as its array of instructions.
package com.intellij.codeInsight.controlflow.impl;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.Instruction;

import org.jetbrains.annotations.NotNull;

public class ControlFlowImpl implements ControlFlow {
  private final Instruction[] myInstructions;

  public ControlFlowImpl(Instruction @NotNull [] instructions) {
    myInstructions = instructions;
  }

  @Override
  public Instruction @NotNull [] getInstructions() {
    return myInstructions;
  }
}
