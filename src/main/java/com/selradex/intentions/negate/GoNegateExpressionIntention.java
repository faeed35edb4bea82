/*
 * Negates the nearest enclosing boolean binary expression, negating nested logical operands only
 * one step.
 */
package com.selradex.intentions.negate;

public class GoNegateExpressionIntention extends GoNegateBooleanExpressionIntentionBase {
  @Override
  protected boolean isRecursive() {
    return false;
  }

  @Override
  protected boolean isForTopmostExpression() {
    return false;
  }
}
