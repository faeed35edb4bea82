// Stand-in for the host: a control flow node that keeps its edges in both directions.
package com.intellij.codeInsight.controlflow.impl;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps an instruction's element and its successor and predecessor lists, which the builder edits
 * directly through allSucc and allPred; toString prints the number, the successor numbers, then
 * the element.
 */
public abstract class InstructionBaseImpl implements Instruction {
  private final List<Instruction> mySucc = new ArrayList<>();
  private final List<Instruction> myPred = new ArrayList<>();
  protected final PsiElement myElement;

  protected InstructionBaseImpl(@Nullable PsiElement element) {
    myElement = element;
  }

  @Override
  public @Nullable PsiElement getElement() {
    return myElement;
  }

  @Override
  public @NotNull Collection<Instruction> allSucc() {
    return mySucc;
  }

  @Override
  public @NotNull Collection<Instruction> allPred() {
    return myPred;
  }

  protected @NotNull String getElementPresentation() {
    return myElement == null ? "" : myElement.toString();
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder().append(num()).append("(");
    for (Instruction succ : mySucc) {
      if (builder.charAt(builder.length() - 1) != '(') builder.append(',');
      builder.append(succ.num());
    }
    return builder.append(") ").append(getElementPresentation()).toString();
  }
}
