/*
 * Iterates a control flow's instructions in array order through one cursor index, and setNext lets
 * a caller move that cursor to any instruction, forward or back.
 */
package com.selradex.controlflow;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.Instruction;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.TestOnly;

public class GoControlFlowIterator implements Iterator<Instruction> {

  private final ControlFlow myControlFlow;
  /**
   * Index of the instruction that next() will return; starts at zero.
   */
  private int myCurrentIndex;

  public GoControlFlowIterator(@NotNull ControlFlow flow) {
    myControlFlow = flow;
  }

  @Override
  public boolean hasNext() {
    return myCurrentIndex < myControlFlow.getInstructions().length;
  }

  @Override
  public Instruction next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    return myControlFlow.getInstructions()[myCurrentIndex++];
  }

  public void setNext(@NotNull Instruction instruction) {
    // Relies on an instruction's number being its index in the array, so next() then returns this
    // same instruction.
    myCurrentIndex = instruction.num();
  }

  @TestOnly
  int getCurrentIndex() {
    return myCurrentIndex;
  }
}
