/*
 * Attach debugger for Go processes: attaching records usage, then runs a DlvDebugSessionStarter
 * whose state attaches Delve to the chosen pid and whose debug process is created with the DETACH
 * disconnect option. The process handler of such a session is tagged, which lets
 * isAttachedToLocalProcess tell these sessions apart from ones that launched their own program.
 */
package com.selradex.dlv.attach;

import com.selradex.dlv.DlvDisconnectOption;
import com.selradex.execution.GoRunConfigurationBase;
import com.selradex.execution.GoRunUtil;
import com.selradex.execution.GoRunningState;
import com.selradex.execution.application.GoApplicationConfiguration;
import com.selradex.i18n.GoBundle;
import com.selradex.statistics.GoDebuggerUsageCollector;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessInfo;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.attach.XLocalAttachDebugger;

import java.net.InetSocketAddress;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoLocalAttachDebuggerRunner implements XLocalAttachDebugger {
  /**
   * Set to true on the process handler of each attach session that has a handler; absent on all
   * others.
   */
  private static final Key<Boolean> KEY = Key.create("go.attached.to.local.process");

  @NotNull
  @Override
  public String getDebuggerDisplayName() {
    return GoBundle.message("go.execution.debugger.process.name");
  }

  @Override
  public void attachDebugSession(@NotNull Project project, @NotNull ProcessInfo processInfo) throws ExecutionException {
    GoDebuggerUsageCollector.triggerLocalAttach(project);
    new DlvDebugSessionStarter(project) {
      @NotNull
      @Override
      protected GoRunningState<GoRunConfigurationBase<?>> createState(@NotNull InetSocketAddress debugAddress,
                                                                      @NotNull ExecutionEnvironment environment,
                                                                      @NotNull GoApplicationConfiguration configuration) {
        // Attaches to the selected process's pid at the address chosen by the starter.
        return new GoAttachToProcessState(processInfo.getPid(), debugAddress, environment, configuration);
      }

      @NotNull
      @Override
      protected String getSessionName() {
        // The debugger tab is named after the process's executable display name.
        return processInfo.getExecutableDisplayName();
      }

      @NotNull
      @Override
      protected XDebugProcessStarter createDebugProcessStarter(@NotNull InetSocketAddress address,
                                                               @NotNull ExecutionResult executionResult) {
        ProcessHandler handler = executionResult.getProcessHandler();
        // Without a handler nothing can be tagged, so isAttachedToLocalProcess reports false for
        // this session.
        if (handler != null) handler.putUserData(KEY, true);
        return GoRunUtil.createDelveXDebugStarter(address, executionResult, DlvDisconnectOption.DETACH, true);
      }
    }.start();
  }

  public static boolean isAttachedToLocalProcess(@Nullable ExecutionResult executionResult) {
    // A null result, a null handler, or a handler never tagged all yield null here, which the next
    // line maps to false.
    Boolean value = executionResult != null ? KEY.get(executionResult.getProcessHandler()) : null;
    return value != null ? value : false;
  }
}
