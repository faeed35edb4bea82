/*
 * Control-flow instruction for a type named in a type switch case. It pairs that GoType element
 * with the GoTypeSwitchGuard of the enclosing switch, and getTypeSwitchGuard returns the guard
 * exactly as the constructor received it.
 */
package com.selradex.controlflow.instructions;

import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSwitchGuard;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;

public class GoTypeInSwitchCaseInstruction extends GoPsiInstruction<GoType> {
  private final GoTypeSwitchGuard myTypeSwitchGuard;

  public GoTypeInSwitchCaseInstruction(@NotNull ControlFlowBuilder builder,
                                       @NotNull GoTypeSwitchGuard typeSwitchGuard,
                                       @NotNull GoType type) {
    super(builder, type);
    myTypeSwitchGuard = typeSwitchGuard;
  }

  @NotNull
  public GoTypeSwitchGuard getTypeSwitchGuard() {
    return myTypeSwitchGuard;
  }
}
