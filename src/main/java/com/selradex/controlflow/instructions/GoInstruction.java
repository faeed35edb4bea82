package com.selradex.controlflow.instructions;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of every Go control flow node; the element is null for nodes that only mark a point of the
 * flow (branches, loop ends).
 */
public class GoInstruction extends InstructionImpl {

  public GoInstruction(@NotNull ControlFlowBuilder builder, @Nullable PsiElement element) {
    super(builder, element);
  }

  @NotNull
  @Override
  public String getElementPresentation() {
    PsiElement element = getElement();
    return element == null ? "" : getClass().getSimpleName() + ": " + element.getText();
  }
}
