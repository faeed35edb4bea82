/*
 * Negates the nearest enclosing boolean binary expression, applying De Morgan through nested &&
 * and || operands too.
 */
package com.selradex.intentions.negate;

public class GoNegateExpressionRecursivelyIntention extends GoNegateBooleanExpressionIntentionBase {
  @Override
  protected boolean isRecursive() {
    return true;
  }

  @Override
  protected boolean isForTopmostExpression() {
    return false;
  }
}
