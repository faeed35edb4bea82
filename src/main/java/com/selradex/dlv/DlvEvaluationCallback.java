/*
 * Turns the outcome of evaluating a breakpoint's log expression into a breakpointReached call on
 * the owning closure. The call carries the breakpoint and suspend context captured at
 * construction. On success the log text comes from the owner's rendering of the result. On failure
 * a localized message with the expression and the error is passed instead, so the hit is reported
 * either way.
 */
package com.selradex.dlv;

import com.selradex.i18n.GoBundle;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XValue;

import org.jetbrains.annotations.NotNull;

/* XDebuggerEvaluator.XEvaluationCallback callback interface implementation */
class DlvEvaluationCallback implements XDebuggerEvaluator.XEvaluationCallback {
  final XBreakpoint breakpoint;
  final DlvSuspendContext context;
  final String logExpression;
  final DlvDebugProcessClosure3 owner;

  DlvEvaluationCallback(DlvDebugProcessClosure3 owner, XBreakpoint breakpoint, DlvSuspendContext context, String logExpression) {
    this.owner = owner;
    this.breakpoint = breakpoint;
    this.context = context;
    this.logExpression = logExpression;
  }

  @Override
  public void evaluated(@NotNull XValue result) {
    // Results that are not DlvXValue give null, so the owner then gets no log text.
    String evaluatedFullExpression = result instanceof DlvXValue ? owner.getEvaluatedExpression((DlvXValue) result) : null;
    owner.breakpointReached(breakpoint, evaluatedFullExpression, context);
  }

  @Override
  public void errorOccurred(@NotNull String errorMessage) {
    // Report the evaluation failure as the log message
    String resultMessage = GoBundle.message("go.debugger.cannot.evaluate.expression", logExpression, errorMessage);
    // The message stands in as the log text, so the breakpoint hit is still reported when
    // evaluation fails.
    owner.breakpointReached(breakpoint, resultMessage, context);
  }
}
