// Stand-in for the host: XDebugSessionImpl, a debug session: it keeps the paused position, resumes, steps and pauses its process
// and tells its listeners; its view (XDebugSessionTab) is shown on a screen.
package com.intellij.xdebugger.impl;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.breakpoints.XBreakpointListener;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.impl.ui.XDebugSessionTab;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XDebugSessionImpl implements XDebugSession {
  private final Project myProject;
  private final String mySessionName;
  private final ExecutionEnvironment myEnvironment;
  private final List<XDebugSessionListener> myListeners = new CopyOnWriteArrayList<>();
  private XDebugProcess myDebugProcess;
  private ExecutionConsole myConsole;
  private volatile XSuspendContext mySuspendContext;
  private volatile XExecutionStack myCurrentExecutionStack;
  private volatile XStackFrame myCurrentStackFrame;
  private volatile boolean myPaused;
  private volatile boolean myStopped;
  private boolean myReadOnly;
  private boolean myPauseActionSupported;
  private final XDebugSessionTab myTab = new XDebugSessionTab(this);
  private MessageBusConnection myBreakpointConnection;
  private volatile boolean myBreakpointsInitialized;

  public XDebugSessionImpl(@NotNull Project project, @NotNull String sessionName, @Nullable ExecutionEnvironment environment) {
    myProject = project;
    mySessionName = sessionName;
    myEnvironment = environment;
  }

  /** Binds the started process: the breakpoints are handed over if it can take them (and then as the user adds them), its console is made and the session stops when its process ends. */
  public void init(@NotNull XDebugProcess process) {
    myDebugProcess = process;
    myBreakpointConnection = myProject.getMessageBus().connect();
    myBreakpointConnection.subscribe(XBreakpointListener.TOPIC, new XBreakpointListener() {
      @Override
      public void breakpointAdded(@NotNull XBreakpoint<?> breakpoint) {
        if (myBreakpointsInitialized && breakpoint.isEnabled()) registerBreakpoint(breakpoint);
      }
    });
    if (process.checkCanInitBreakpoints()) initBreakpoints();
    myConsole = process.createConsole();
    myTab.init(process, myConsole);
    ProcessHandler handler = process.getProcessHandler();
    if (handler != null) {
      handler.addProcessListener(new ProcessAdapter() {
        @Override
        public void processTerminated(@NotNull ProcessEvent event) {
          stopImpl();
        }
      });
    }
    process.sessionInitialized();
    if (handler != null) handler.startNotify();
  }

  public @Nullable ExecutionEnvironment getExecutionEnvironment() {
    return myEnvironment;
  }

  public void setReadOnly(boolean readOnly) {
    myReadOnly = readOnly;
  }

  @Override
  public void setPauseActionSupported(boolean isSupported) {
    myPauseActionSupported = isSupported;
  }

  @Override
  public @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public @NotNull XDebugProcess getDebugProcess() {
    return myDebugProcess;
  }

  @Override
  public @Nullable RunProfile getRunProfile() {
    return myEnvironment != null ? myEnvironment.getRunProfile() : null;
  }

  @Override
  public @Nullable XSuspendContext getSuspendContext() {
    return mySuspendContext;
  }

  @Override
  public @Nullable XExecutionStack getCurrentExecutionStack() {
    return myCurrentExecutionStack;
  }

  @Override
  public @Nullable XStackFrame getCurrentStackFrame() {
    return myCurrentStackFrame;
  }

  @Override
  public boolean isPaused() {
    return myPaused;
  }

  @Override
  public boolean isStopped() {
    return myStopped;
  }

  @Override
  public void positionReached(@NotNull XSuspendContext suspendContext) {
    mySuspendContext = suspendContext;
    myCurrentExecutionStack = suspendContext.getActiveExecutionStack();
    myCurrentStackFrame = myCurrentExecutionStack != null ? myCurrentExecutionStack.getTopFrame() : null;
    myPaused = true;
    myTab.paused(myCurrentExecutionStack, myCurrentStackFrame);
    for (XDebugSessionListener listener : myListeners) {
      listener.sessionPaused();
    }
  }

  @Override
  public boolean breakpointReached(@NotNull XBreakpoint<?> breakpoint, @Nullable String evaluatedLogExpression,
                                   @NotNull XSuspendContext suspendContext) {
    // Every hit pauses the session and true is always returned. The condition and the log
    // expression go unused, whereas the platform evaluates the condition, logs the message and can
    // let the process run on.
    positionReached(suspendContext);
    return true;
  }

  @Override
  public void resume() {
    XSuspendContext context = doResume();
    if (context != null) myDebugProcess.resume(context);
  }

  /** Stepping over with the breakpoints muted is not supported. */
  @Override
  public void stepOver(boolean ignoreBreakpoints) {
    if (ignoreBreakpoints) throw new UnsupportedOperationException("stepping over with the breakpoints muted");
    XSuspendContext context = doResume();
    if (context != null) myDebugProcess.startStepOver(context);
  }

  @Override
  public void stepInto() {
    XSuspendContext context = doResume();
    if (context != null) myDebugProcess.startStepInto(context);
  }

  @Override
  public void stepOut() {
    XSuspendContext context = doResume();
    if (context != null) myDebugProcess.startStepOut(context);
  }

  @Override
  public void pause() {
    myDebugProcess.startPausing();
  }

  /** The context the session was paused at, once its listeners are told and it is marked running; null if it is not paused. */
  private @Nullable XSuspendContext doResume() {
    if (!myPaused) return null;
    XSuspendContext context = mySuspendContext;
    for (XDebugSessionListener listener : myListeners) {
      listener.beforeSessionResume();
    }
    myPaused = false;
    mySuspendContext = null;
    myCurrentExecutionStack = null;
    myCurrentStackFrame = null;
    return context;
  }

  @Override
  public void stop() {
    if (myStopped) return;
    myDebugProcess.stopAsync().onProcessed(__ -> {
      ProcessHandler handler = myDebugProcess.getProcessHandler();
      if (handler != null && !handler.isProcessTerminated()) handler.destroyProcess();
      stopImpl();
    });
  }

  private void stopImpl() {
    if (myStopped) return;
    myStopped = true;
    myBreakpointConnection.disconnect();
    myPaused = false;
    for (XDebugSessionListener listener : myListeners) {
      listener.sessionStopped();
    }
  }

  @Override
  public void addSessionListener(@NotNull XDebugSessionListener listener) {
    myListeners.add(listener);
  }

  /**
   * This stub drops the verification, while the platform records it on the breakpoint and updates
   * its mark in the editor.
   */
  @Override
  public void setBreakpointVerified(@NotNull XLineBreakpoint<?> breakpoint) {
  }

  /**
   * The error message is dropped as well, where the platform marks the breakpoint invalid and
   * shows the message on it.
   */
  @Override
  public void setBreakpointInvalid(@NotNull XLineBreakpoint<?> breakpoint, @Nullable String errorMessage) {
  }

  /** Hands the enabled breakpoints of the project to the process's handler of their type; later ones are handed as the user adds them. */
  @Override
  public void initBreakpoints() {
    for (XBreakpoint<?> breakpoint : XDebuggerManager.getInstance(myProject).getBreakpointManager().getAllBreakpoints()) {
      if (breakpoint.isEnabled()) registerBreakpoint(breakpoint);
    }
    myBreakpointsInitialized = true;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void registerBreakpoint(@NotNull XBreakpoint<?> breakpoint) {
    // Breakpoints are only ever registered, and none is unregistered when it is removed or
    // disabled, whereas the platform calls unregisterBreakpoint in those cases.
    for (XBreakpointHandler handler : myDebugProcess.getBreakpointHandlers()) {
      if (handler.getBreakpointTypeClass().isInstance(breakpoint.getType())) handler.registerBreakpoint(breakpoint);
    }
  }

  /**
   * Nothing is redrawn in this stub, unlike the platform, which rebuilds the session's frames and
   * variables views.
   */
  @Override
  public void rebuildViews() {
  }

  @Override
  public @Nullable ConsoleView getConsoleView() {
    return myConsole instanceof ConsoleView ? (ConsoleView)myConsole : null;
  }

  @Override
  public @NotNull RunContentDescriptor getRunContentDescriptor() {
    return new RunContentDescriptor(myConsole, myDebugProcess.getProcessHandler(), myTab, mySessionName);
  }

  /** The session's tabs: the first one added is selected; without a screen they are not shown. */
  @Override
  public @NotNull RunnerLayoutUi getUI() {
    return myTab;
  }
}
