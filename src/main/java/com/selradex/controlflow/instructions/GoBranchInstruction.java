/*
 * Marks the true or false side of a condition and keeps the condition expression, so consumers can
 * see which test led to this branch.
 */
package com.selradex.controlflow.instructions;

import com.selradex.psi.GoExpression;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoBranchInstruction extends GoBranchInstructionBase {

  /**
   * Null when the builder supplied no condition.
   */
  @Nullable private final GoExpression myCondition;

  public GoBranchInstruction(@NotNull ControlFlowBuilder builder,
                             boolean isTrue,
                             @Nullable GoExpression condition) {
    super(builder, isTrue);
    myCondition = condition;
  }

  @Nullable
  @Override
  public GoExpression getCondition() {
    return myCondition;
  }

  @NotNull
  @Override
  public String getElementPresentation() {
    // Yields "[true branch]" or "[false branch]".
    return "[" + (isTrue() ? "true" : "false") + " branch]";
  }
}
