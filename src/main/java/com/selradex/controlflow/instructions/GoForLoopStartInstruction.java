package com.selradex.controlflow.instructions;

import com.selradex.psi.GoForStatement;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Head of a for loop: every iteration, and every plain continue without a post statement, comes
 * back here.
 */
public class GoForLoopStartInstruction extends GoPsiInstruction<GoForStatement> {

  public GoForLoopStartInstruction(@NotNull ControlFlowBuilder builder, @NotNull GoForStatement forStatement) {
    super(builder, forStatement);
  }

  @NotNull
  public GoForStatement getForStatement() {
    return getPsi();
  }
}
