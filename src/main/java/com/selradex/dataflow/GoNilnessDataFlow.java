/*
 * Per-instruction storage of variable nilness, keyed by each control flow instruction's number.
 */
package com.selradex.dataflow;

import com.selradex.psi.GoNamedElement;
import com.intellij.application.options.codeStyle.arrangement.util.IntObjectMap;
import com.intellij.codeInsight.controlflow.Instruction;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoNilnessDataFlow {
  /**
   * Shared empty instance, preallocated for zero instructions.
   */
  public static final GoNilnessDataFlow EMPTY = new GoNilnessDataFlow(0);
  
  private final IntObjectMap<Map<GoNamedElement, GoNilness>> myNilnessMap;

  public GoNilnessDataFlow(int size) {
    myNilnessMap = new IntObjectMap<>(size);
  }

  @Nullable
  public Map<GoNamedElement, GoNilness> getNilnessMap(@NotNull Instruction instruction) {
    return myNilnessMap.get(instruction.num()); 
  }

  public void setNilnessMap(@NotNull Instruction instruction, @NotNull Map<GoNamedElement, GoNilness> value) {
    myNilnessMap.set(instruction.num(), value);
  }
}
