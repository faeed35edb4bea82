/*
 * Starts a Delve debug session by building a debug execution environment from a fresh
 * application-configuration template, choosing a free local socket address, executing the
 * subclass-supplied running state on a pooled thread, and then opening the debugger tab on the UI
 * thread. The same address is handed first to createState and then to createDebugProcessStarter,
 * so the launched process and the debugger client agree on where to meet. Subclasses supply the
 * state, the session name and the starter, and may customize the session once it exists. Failures
 * in the background launch and in opening the session are both reported under the "Debug" tool
 * window id.
 */
package com.selradex.dlv.attach;

import com.selradex.execution.GoBuildingRunner;
import com.selradex.execution.GoConfigurationFactoryBase;
import com.selradex.execution.GoRunConfigurationBase;
import com.selradex.execution.GoRunUtil;
import com.selradex.execution.GoRunningState;
import com.selradex.execution.GoWslUtil;
import com.selradex.execution.application.GoApplicationConfiguration;
import com.selradex.execution.application.GoApplicationRunConfigurationType;
import com.selradex.sdk.GoSdkService;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.execution.runners.ExecutionUtil;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.util.net.NetUtils;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Objects;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class DlvDebugSessionStarter {
  private final Project myProject;

  protected DlvDebugSessionStarter(@NotNull Project project) {
    myProject = project;
  }

  public void start() throws ExecutionException {
    // Flushes unsaved editor changes to disk before anything is built or launched.
    FileDocumentManager.getInstance().saveAllDocuments();
    GoConfigurationFactoryBase factory = GoApplicationRunConfigurationType.getInstance().getFactory();
    GoApplicationConfiguration configuration = (GoApplicationConfiguration)factory.createTemplateConfiguration(myProject);
    configuration.setDefaultTargetName(null);
    Executor executor = DefaultDebugExecutor.getDebugExecutorInstance();
    ExecutionEnvironment env = ExecutionEnvironmentBuilder.create(myProject, executor, configuration).build();
    // requireNonNull turns a missing GoBuildingRunner extension into an immediate
    // NullPointerException instead of a later failure inside execute.
    GoBuildingRunner runner = Objects.requireNonNull(ProgramRunner.PROGRAM_RUNNER_EP.findExtension(GoBuildingRunner.class));
    InetSocketAddress address;
    try {
      // IPv6 is preferred only when both the registry flag is on and the project SDK is in WSL;
      // otherwise the resolved local address is used as usual.
      boolean preferIpv6 = Registry.is("go.debugger.prefer.ipv6.for.wsl.run.target")
                           && GoWslUtil.isInWsl(GoSdkService.getInstance(myProject).getSdk(null));
      InetAddress localHost = GoRunUtil.resolveLocalAddress(preferIpv6);
      address = new InetSocketAddress(localHost, NetUtils.findAvailableSocketPort());
    }
    catch (IOException e) {
      // Wrapping the IOException means callers of start only have to handle the platform
      // ExecutionException.
      throw new ExecutionException(e);
    }

    // The state is executed off the UI thread; only after it succeeds is the debug process starter
    // built from its result.
    GoRunUtil.executeOnPooledThread(() -> createState(address, env, configuration).execute(env.getExecutor(), runner)).onSuccess(execResult -> {
      XDebugProcessStarter starter = createDebugProcessStarter(address, execResult);
      // Opening the session creates a tab in the UI, so it is posted to the application's event
      // thread rather than run in the success callback.
      ApplicationManager.getApplication().invokeLater(() -> {
        try {
          XDebugSession session = XDebuggerManager.getInstance(env.getProject())
            .startSessionAndShowTab(getSessionName(), env.getContentToReuse(), starter);
          customizeDebugSession(session);
        }
        catch (Exception ex) {
          // Errors while opening the session use the exception message as the task name, whereas
          // launch failures below use the session name.
          ExecutionUtil.handleExecutionError(myProject, "Debug", ex.getMessage(), ex);
        }
      });
    }).onError(t -> ExecutionUtil.handleExecutionError(myProject, "Debug", getSessionName(), t));
  }

  /**
   * Returns the state to execute; it must use debugAddress, because the debugger built later in
   * createDebugProcessStarter connects to that same address.
   */
  @NotNull
  protected abstract GoRunningState<GoRunConfigurationBase<?>> createState(@NotNull InetSocketAddress debugAddress,
                                                                           @NotNull ExecutionEnvironment environment,
                                                                           @NotNull GoApplicationConfiguration configuration);

  /**
   * Used both as the debugger tab title and as the task name when the background launch fails.
   */
  @NotNull
  @Nls
  protected abstract String getSessionName();

  /**
   * Called with the result of executing the state, before the switch to the UI thread.
   */
  @NotNull
  protected abstract XDebugProcessStarter createDebugProcessStarter(@NotNull InetSocketAddress address,
                                                                    @NotNull ExecutionResult executionResult);

  /**
   * Optional hook, a no-op by default, run right after the session tab is opened.
   */
  protected void customizeDebugSession(@NotNull XDebugSession session) {}
}
