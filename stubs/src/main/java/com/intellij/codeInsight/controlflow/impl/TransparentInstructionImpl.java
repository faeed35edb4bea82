// Stand-in for the host: a numbered control flow node that only marks a point of the flow.
package com.intellij.codeInsight.controlflow.impl;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.TransparentInstruction;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TransparentInstructionImpl extends InstructionImpl implements TransparentInstruction {
  private final String myDescription;

  public TransparentInstructionImpl(@NotNull ControlFlowBuilder builder, @Nullable PsiElement element, @NotNull String description) {
    super(builder, element);
    myDescription = description;
  }

  @Override
  protected @NotNull String getElementPresentation() {
    return myDescription;
  }
}
