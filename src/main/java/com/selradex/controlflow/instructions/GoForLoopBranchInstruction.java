/*
 * A control flow node for one side of a for loop's branch. It holds the element the branch tests,
 * either a condition expression or a range clause, together with the loop's start node. The typed
 * getters cast that element, and each returns null when the element is not of its kind.
 */
package com.selradex.controlflow.instructions;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoRangeClause;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Branch node of a for loop: the true side enters the body, the false side leaves the loop. The
 * condition is the loop's condition expression or its range clause.
 */
public class GoForLoopBranchInstruction extends GoBranchInstructionBase {

  private final PsiElement myCondition;
  /**
   * Links the branch back to the head of its own loop.
   */
  private final GoForLoopStartInstruction myLoopStart;

  public GoForLoopBranchInstruction(@NotNull ControlFlowBuilder builder,
                                    boolean isTrue,
                                    @NotNull PsiElement condition,
                                    @NotNull GoForLoopStartInstruction loopStart) {
    super(builder, isTrue);
    myCondition = condition;
    myLoopStart = loopStart;
  }

  @NotNull
  @Override
  public PsiElement getCondition() {
    return myCondition;
  }

  @Nullable
  public GoExpression getConditionExpression() {
    // Null when the loop tests a range clause or any other element.
    return ObjectUtils.tryCast(myCondition, GoExpression.class);
  }

  @Nullable
  public GoRangeClause getRangeClause() {
    return ObjectUtils.tryCast(myCondition, GoRangeClause.class);
  }

  @NotNull
  public GoForLoopStartInstruction getLoopStartInstruction() {
    return myLoopStart;
  }

  @NotNull
  @Override
  public String getElementPresentation() {
    // Shows only which side the node is, for example "[for true branch]", not the condition's
    // text.
    return "[for " + (isTrue() ? "true" : "false") + " branch]";
  }
}
