// Stand-in for the host: XDebugSession, one debugging of a program: its process, position and listeners.
package com.intellij.xdebugger;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XDebugSession {
  DataKey<XDebugSession> DATA_KEY = DataKey.create("XDebugSessionTab.XDebugSession");

  @NotNull Project getProject();

  @NotNull XDebugProcess getDebugProcess();

  @Nullable RunProfile getRunProfile();

  @Nullable XSuspendContext getSuspendContext();

  @Nullable XExecutionStack getCurrentExecutionStack();

  @Nullable XStackFrame getCurrentStackFrame();

  boolean isPaused();

  boolean isStopped();

  void positionReached(@NotNull XSuspendContext suspendContext);

  /** Tells the session the program stopped at a breakpoint; false if it should go on. */
  boolean breakpointReached(@NotNull XBreakpoint<?> breakpoint, @Nullable String evaluatedLogExpression, @NotNull XSuspendContext suspendContext);

  /** Resume, Step Over, Step Into, Step Out: the paused session is marked running and its listeners told, then its process goes on. */
  void resume();

  void stepOver(boolean ignoreBreakpoints);

  void stepInto();

  void stepOut();

  /** Pause: the process is asked to stop the program; the session is paused once it reports a position. */
  void pause();

  void stop();

  void addSessionListener(@NotNull XDebugSessionListener listener);

  void setPauseActionSupported(boolean isSupported);

  void setBreakpointVerified(@NotNull XLineBreakpoint<?> breakpoint);

  void setBreakpointInvalid(@NotNull XLineBreakpoint<?> breakpoint, @Nullable String errorMessage);

  void initBreakpoints();

  void rebuildViews();

  @Nullable ConsoleView getConsoleView();

  @NotNull RunContentDescriptor getRunContentDescriptor();

  @NotNull RunnerLayoutUi getUI();
}
