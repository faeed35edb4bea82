/*
 * Overrides the inherited base's two flags so that isRecursive and isForTopmostExpression both
 * return true.
 */
package com.selradex.intentions.negate;

public class GoNegateTopmostExpressionRecursivelyIntention extends GoNegateBooleanExpressionIntentionBase {
  @Override
  protected boolean isRecursive() {
    return true;
  }

  @Override
  protected boolean isForTopmostExpression() {
    return true;
  }
}
