package com.selradex.controlflow.instructions;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Exit point of a for loop, reached from the false branch of its condition and from its breaks. It
 * carries no element of its own.
 */
public class GoForLoopEndInstruction extends GoInstruction {

  private final GoForLoopStartInstruction myLoopStart;

  public GoForLoopEndInstruction(@NotNull ControlFlowBuilder builder, @NotNull GoForLoopStartInstruction loopStart) {
    super(builder, null);
    myLoopStart = loopStart;
  }

  @NotNull
  public GoForLoopStartInstruction getLoopStartInstruction() {
    return myLoopStart;
  }

  @NotNull
  @Override
  public String getElementPresentation() {
    return "[for loop end " + myLoopStart.num() + "]";
  }
}
