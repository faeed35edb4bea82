/*
 * Common base for branch instructions; it records which side, true or false, the branch stands
 * for, and subclasses supply the condition.
 */
package com.selradex.controlflow.instructions;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoBranchInstructionBase extends GoInstruction {

  private final boolean myIsTrue;

  public GoBranchInstructionBase(@NotNull ControlFlowBuilder builder, boolean isTrue) {
    // Branches pass no PSI element; their condition comes from getCondition instead.
    super(builder, null);
    myIsTrue = isTrue;
  }

  public boolean isTrue() {
    return myIsTrue;
  }

  @Nullable
  abstract public PsiElement getCondition();
}
