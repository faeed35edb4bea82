/*
 * Running state that attaches Delve to an already running process by id instead of launching a
 * program, and reports the fixed address it was given as the debug server address. For pid 4242
 * the run executor is the Delve executor with the parameters attach, 4242 and -- appended.
 */
package com.selradex.dlv.attach;

import com.selradex.execution.GoRunConfigurationBase;
import com.selradex.execution.GoRunningState;
import com.selradex.util.GoExecutor;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;

import java.net.InetSocketAddress;

import org.jetbrains.annotations.NotNull;

public class GoAttachToProcessState extends GoRunningState<GoRunConfigurationBase<?>> {
  private final InetSocketAddress myDebugAddress;
  private final int myPid;

  public GoAttachToProcessState(int pid,
                                @NotNull InetSocketAddress address,
                                @NotNull ExecutionEnvironment environment,
                                @NotNull GoRunConfigurationBase<?> configuration) {
    super(environment, null, configuration);
    myPid = pid;
    myDebugAddress = address;
  }

  @NotNull
  @Override
  public InetSocketAddress getDebugServerAddress() {
    return myDebugAddress;
  }

  @Override
  protected GoExecutor createRunExecutor() throws ExecutionException {
    return createDelveExecutor().withParameters("attach", String.valueOf(myPid), "--");
  }
}
