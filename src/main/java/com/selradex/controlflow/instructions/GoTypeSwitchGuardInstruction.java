/*
 * Control-flow instruction that carries the guard of a Go type switch, built through the
 * GoPsiInstruction constructor; it adds no fields or behaviour of its own.
 */
package com.selradex.controlflow.instructions;

import com.selradex.psi.GoTypeSwitchGuard;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;

public class GoTypeSwitchGuardInstruction extends GoPsiInstruction<GoTypeSwitchGuard> {
  public GoTypeSwitchGuardInstruction(@NotNull ControlFlowBuilder builder, @NotNull GoTypeSwitchGuard element) {
    super(builder, element);
  }
}
