/*
 * Marks whether a switch case was taken or not, and keeps both the switch condition and that
 * case's expressions, so consumers can relate the branch to its tests.
 */
package com.selradex.controlflow.instructions;

import com.selradex.psi.GoExpression;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoCaseBranchInstruction extends GoBranchInstructionBase {

  private final GoExpression mySwitchCondition;
  private final List<GoExpression> myCaseExpressions;

  public GoCaseBranchInstruction(@NotNull ControlFlowBuilder builder,
                                 boolean isTrue,
                                 @Nullable GoExpression switchCondition,
                                 @NotNull List<GoExpression> caseExpressions) {
    super(builder, isTrue);
    mySwitchCondition = switchCondition;
    // The list is stored as passed and not copied, so later changes the caller makes show through
    // getCaseExpressions.
    myCaseExpressions = caseExpressions;
  }

  @Nullable
  @Override
  public GoExpression getCondition() {
    // Returns the switch's condition, not a case expression; it may be null.
    return mySwitchCondition;
  }

  @NotNull
  public List<GoExpression> getCaseExpressions() {
    return myCaseExpressions;
  }

  @NotNull
  @Override
  public String getElementPresentation() {
    return "[case " + (isTrue() ? "true" : "false") + " branch]";
  }
}
