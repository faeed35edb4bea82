package com.selradex.dlv;

import com.selradex.dlv.breakpoint.DlvBreakpointProperties;
import com.selradex.dlv.breakpoint.DlvErrorBreakpointType;
import com.selradex.dlv.protocol.DlvApi;
import com.selradex.dlv.protocol.DlvRequest;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.breakpoints.XBreakpoint;

import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

/**
 * Shows a state that Delve reported: an exited program ends the session, a running one is left
 * alone, a stopped one is shown as reached breakpoint (resuming when the breakpoint doesn't
 * suspend) or as reached position, unless the debugger halted it for a command of its own.
 */
final class DlvDebugProcessClosure3 implements Function<DlvApi.DebuggerState, Promise<Void>> {
  @NotNull private final DlvDebugProcess myProcess;

  DlvDebugProcessClosure3(@NotNull DlvDebugProcess process) {
    myProcess = process;
  }

  @Override
  public Promise<Void> apply(@NotNull DlvApi.DebuggerState state) {
    XDebugSession session = myProcess.getSession();
    if (state.exited) {
      myProcess.myProcessExited = true;
      session.stop();
      return Promises.resolvedPromise();
    }
    if (state.running) {
      return Promises.resolvedPromise();
    }
    // Where the debugger itself halted the program (to change a breakpoint, take a thread dump, start or stop), the
    // pending command's stop at none of the breakpoints is not shown: that command lets the program go on.
    DlvApi.Breakpoint point = state.currentThread != null ? state.currentThread.breakPoint : null;
    if (myProcess.myComplexCommandIsInProcess.get() && findBreakpoint(session, point, state.err) == null) {
      return Promises.resolvedPromise();
    }

    myProcess.myConsumingState.set(true);
    AsyncPromise<Void> result = new AsyncPromise<>();
    DlvDebugProcess.runInBackground(() -> {
      Promise<DlvSuspendContext> contextPromise = myProcess.isShowThreads() || state.currentGoroutine == null
                                                  ? DlvSuspendContext.create(myProcess, state.currentThread, state.err)
                                                  : DlvSuspendContext.create(myProcess, state.currentGoroutine, state.err);
      contextPromise
        .onSuccess(context -> showStop(session, state, context))
        .onProcessed(__ -> {
          myProcess.myConsumingState.set(false);
          result.setResult(null);
        });
    });
    return result;
  }

  private void showStop(@NotNull XDebugSession session, @NotNull DlvApi.DebuggerState state, @NotNull DlvSuspendContext context) {
    DlvApi.Breakpoint point = state.currentThread != null ? state.currentThread.breakPoint : null;
    XBreakpoint<?> breakpoint = findBreakpoint(session, point, state.err);
    if (breakpoint == null) {
      session.positionReached(context);
      return;
    }
    breakpointReached(breakpoint, null, context);
  }

  /**
   * Reports the breakpoint as reached with its evaluated log text (null when there is none); when
   * the breakpoint doesn't suspend, the program goes on.
   */
  void breakpointReached(@NotNull XBreakpoint<?> breakpoint, @Nullable String evaluatedLogExpression, @NotNull DlvSuspendContext context) {
    DlvBreakpointReachedCallback callback = myProcess.myBreakpointReachedCallback;
    if (callback != null) {
      callback.breakpointReached(breakpoint, evaluatedLogExpression, context);
    }
    if (!myProcess.getSession().breakpointReached(breakpoint, evaluatedLogExpression, context)) {
      // The breakpoint only logs: the program goes on.
      myProcess.command(new DlvRequest.Command("continue"));
    }
  }

  /**
   * The text a log expression evaluated to: the value as Delve shows it.
   */
  @Nullable
  String getEvaluatedExpression(@NotNull DlvXValue value) {
    return value.getVariable().value;
  }

  @Nullable
  private XBreakpoint<?> findBreakpoint(@NotNull XDebugSession session, @Nullable DlvApi.Breakpoint point, @Nullable String error) {
    if (DlvDebugProcess.isErrorBreakpoint(point, error)) {
      return DlvErrorBreakpointType.findDefaultErrorBreakpoint(session.getProject());
    }
    if (point == null) return null;
    for (Map.Entry<XBreakpoint<DlvBreakpointProperties>, Integer> entry : myProcess.myBreakpoints.entrySet()) {
      if (entry.getValue() != null && entry.getValue() == point.id) return entry.getKey();
    }
    return null;
  }
}
