// Stand-in for the host: XDebuggerManager, the debug sessions and breakpoints of a project.
package com.intellij.xdebugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.impl.XDebugSessionImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XDebuggerManager {
  public static final Topic<XDebuggerManagerListener> TOPIC = new Topic<>("XDebuggerManager events", XDebuggerManagerListener.class);

  private final Project myProject;
  private final XBreakpointManager myBreakpointManager;
  private final List<XDebugSessionImpl> mySessions = new CopyOnWriteArrayList<>();

  public XDebuggerManager(@NotNull Project project) {
    myProject = project;
    myBreakpointManager = new XBreakpointManager(project);
  }

  public static @NotNull XDebuggerManager getInstance(@NotNull Project project) {
    return project.getService(XDebuggerManager.class);
  }

  public @NotNull XBreakpointManager getBreakpointManager() {
    return myBreakpointManager;
  }

  public @NotNull XDebugSession startSession(@NotNull ExecutionEnvironment environment, @NotNull XDebugProcessStarter starter)
    throws ExecutionException {
    return start(environment.getRunProfile().getName(), environment, starter);
  }

  /** Starts the session and shows its view in the Debug tool window. */
  public @NotNull XDebugSession startSessionAndShowTab(@NotNull String sessionName, @Nullable RunContentDescriptor contentToReuse,
                                                       @NotNull XDebugProcessStarter starter) throws ExecutionException {
    XDebugSession session = start(sessionName, null, starter);
    // The contentToReuse argument is ignored here, so the session's descriptor is always shown as
    // new content, while the platform reuses the given content.
    RunContentManager.getInstance(myProject).showRunContent(DefaultDebugExecutor.getDebugExecutorInstance(), session.getRunContentDescriptor());
    return session;
  }

  private @NotNull XDebugSession start(@NotNull String name, @Nullable ExecutionEnvironment environment,
                                       @NotNull XDebugProcessStarter starter) throws ExecutionException {
    XDebugSessionImpl session = new XDebugSessionImpl(myProject, name, environment);
    XDebugProcess process = starter.start(session);
    session.init(process);
    mySessions.add(session);
    myProject.getMessageBus().syncPublisher(TOPIC).processStarted(process);
    session.addSessionListener(new XDebugSessionListener() {
      @Override
      public void sessionStopped() {
        mySessions.remove(session);
        myProject.getMessageBus().syncPublisher(TOPIC).processStopped(process);
      }
    });
    return session;
  }

  /** The sessions started and not stopped yet. */
  public @NotNull XDebugSession[] getDebugSessions() {
    return mySessions.toArray(new XDebugSession[0]);
  }

  public @NotNull <T extends XDebugProcess> List<? extends T> getDebugProcesses(@NotNull Class<T> processClass) {
    List<T> result = new ArrayList<>();
    for (XDebugSessionImpl session : mySessions) {
      XDebugProcess process = session.getDebugProcess();
      if (processClass.isInstance(process)) result.add(processClass.cast(process));
    }
    return result;
  }
}
