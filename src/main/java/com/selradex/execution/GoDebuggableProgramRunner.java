/*
 * Program runner with the fixed id goDebuggableProgram, inheriting all other behaviour.
 */
package com.selradex.execution;

import com.intellij.javascript.debugger.execution.DebuggableProgramRunner;

import org.jetbrains.annotations.NotNull;

public class GoDebuggableProgramRunner extends DebuggableProgramRunner {

  @Override
  @NotNull
  public String getRunnerId() {
    return "goDebuggableProgram";
  }
}
