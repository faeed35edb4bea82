// Stand-in for the host: a node of a control flow graph, usually for one PSI element.
package com.intellij.codeInsight.controlflow;

import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Instruction {
  Instruction[] EMPTY_ARRAY = new Instruction[0];

  @Nullable PsiElement getElement();

  @NotNull Collection<Instruction> allSucc();

  @NotNull Collection<Instruction> allPred();

  /** The index of the instruction in its flow. */
  int num();
}
