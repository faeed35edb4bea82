// Stand-in for the host: XDebugProcess, the debugger side of a debug session: it steps, resumes and stops the program.
package com.intellij.xdebugger;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public abstract class XDebugProcess {
  private final XDebugSession mySession;
  private ProcessHandler myProcessHandler;

  protected XDebugProcess(@NotNull XDebugSession session) {
    mySession = session;
  }

  public final @NotNull XDebugSession getSession() {
    return mySession;
  }

  public XBreakpointHandler<?> @NotNull [] getBreakpointHandlers() {
    return XBreakpointHandler.EMPTY_ARRAY;
  }

  public abstract @NotNull XDebuggerEditorsProvider getEditorsProvider();

  /** True if the session may hand over the breakpoints now; a process that connects first says false and asks the session itself. */
  public boolean checkCanInitBreakpoints() {
    return true;
  }

  public void sessionInitialized() {
  }

  public void startPausing() {
  }

  public void startStepOver(@Nullable XSuspendContext context) {
  }

  public void startStepInto(@Nullable XSuspendContext context) {
  }

  public void startStepOut(@Nullable XSuspendContext context) {
  }

  public @Nullable XSmartStepIntoHandler<?> getSmartStepIntoHandler() {
    return null;
  }

  public void resume(@Nullable XSuspendContext context) {
  }

  public void runToPosition(@NotNull XSourcePosition position, @Nullable XSuspendContext context) {
  }

  public void stop() {
  }

  public @NotNull Promise<Object> stopAsync() {
    stop();
    return Promises.resolvedPromise();
  }

  protected @Nullable ProcessHandler doGetProcessHandler() {
    return null;
  }

  public final @Nullable ProcessHandler getProcessHandler() {
    // Unlike the platform, which falls back to a DefaultDebugProcessHandler when
    // doGetProcessHandler gives null, this stub returns null and does not cache it, so
    // doGetProcessHandler is called again on each call.
    if (myProcessHandler == null) myProcessHandler = doGetProcessHandler();
    return myProcessHandler;
  }

  public @Nullable ExecutionConsole createConsole() {
    return null;
  }

  /** Adds the process's own actions to the session's toolbars. */
  public void registerAdditionalActions(@NotNull DefaultActionGroup leftToolbar, @NotNull DefaultActionGroup topToolbar,
                                        @NotNull DefaultActionGroup settings) {
  }

  public boolean isLibraryFrameFilterSupported() {
    return false;
  }

  public @Nullable String getCurrentStateMessage() {
    return mySession.isStopped() ? "Disconnected" : mySession.isPaused() ? "Paused" : "Running";
  }

  public @Nullable javax.swing.event.HyperlinkListener getCurrentStateHyperlinkListener() {
    return null;
  }
}
