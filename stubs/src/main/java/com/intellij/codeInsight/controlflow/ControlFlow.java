// Stand-in for the host: a control flow graph; its instructions are indexed by their numbers.
package com.intellij.codeInsight.controlflow;

import org.jetbrains.annotations.NotNull;

public interface ControlFlow {
  Instruction @NotNull [] getInstructions();
}
