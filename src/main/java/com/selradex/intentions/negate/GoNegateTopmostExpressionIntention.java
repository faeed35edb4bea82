/*
 * Overrides the inherited base's flags so isRecursive returns false and isForTopmostExpression
 * returns true.
 */
package com.selradex.intentions.negate;

public class GoNegateTopmostExpressionIntention extends GoNegateBooleanExpressionIntentionBase {
  @Override
  protected boolean isRecursive() {
    return false;
  }

  @Override
  protected boolean isForTopmostExpression() {
    return true;
  }
}
