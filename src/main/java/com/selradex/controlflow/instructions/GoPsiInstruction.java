package com.selradex.controlflow.instructions;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Control flow node for one PSI element of a known kind.
 */
public class GoPsiInstruction<T extends PsiElement> extends GoInstruction {

  private final T myPsi;

  public GoPsiInstruction(@NotNull ControlFlowBuilder builder, @NotNull T element) {
    super(builder, element);
    myPsi = element;
  }

  @NotNull
  public T getPsi() {
    return myPsi;
  }
}
