// Stand-in for the host: DebuggableProgramRunner, runs remote debug configurations: it starts a debug session connected to the configured host and port.
package com.intellij.javascript.debugger.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.runners.AsyncProgramRunner;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;
import org.jetbrains.debugger.RemoteDebugConfiguration;
import java.net.InetSocketAddress;

public abstract class DebuggableProgramRunner extends AsyncProgramRunner<RunnerSettings> {
  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    return DefaultDebugExecutor.EXECUTOR_ID.equals(executorId) && profile instanceof RemoteDebugConfiguration;
  }

  @Override
  protected @NotNull Promise<RunContentDescriptor> execute(@NotNull ExecutionEnvironment environment, @NotNull RunProfileState state)
    throws ExecutionException {
    RemoteDebugConfiguration configuration = (RemoteDebugConfiguration)environment.getRunProfile();
    String host = configuration.getHost() != null ? configuration.getHost() : "localhost";
    InetSocketAddress address = new InetSocketAddress(host, configuration.getPort());
    XDebugSession session = XDebuggerManager.getInstance(environment.getProject()).startSession(environment, new XDebugProcessStarter() {
      @Override
      public @NotNull XDebugProcess start(@NotNull XDebugSession session) {
        return configuration.createDebugProcess(address, session, null, environment);
      }
    });
    return Promises.resolvedPromise(session.getRunContentDescriptor());
  }
}
