// Stand-in for the host: ProcessHandlerWrapper, a debug session's process handler over the debugged program's own handler.
package org.jetbrains.debugger;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.util.Key;
import com.intellij.xdebugger.XDebugProcess;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.io.OutputStream;

public class ProcessHandlerWrapper extends ProcessHandler {
  private final XDebugProcess myDebugProcess;
  private final ProcessHandler myHandler;

  public ProcessHandlerWrapper(@NotNull XDebugProcess debugProcess, @NotNull ProcessHandler handler) {
    myDebugProcess = debugProcess;
    myHandler = handler;
    handler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        notifyTextAvailable(event.getText(), outputType);
      }

      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        notifyProcessTerminated(event.getExitCode());
      }
    });
  }

  @Override
  public void startNotify() {
    super.startNotify();
    myHandler.startNotify();
  }

  /** Stops the debugger first, then the program. */
  @Override
  protected void destroyProcessImpl() {
    myDebugProcess.stopAsync().onProcessed(__ -> myHandler.destroyProcess());
  }

  @Override
  protected void detachProcessImpl() {
    myDebugProcess.stopAsync().onProcessed(__ -> myHandler.detachProcess());
  }

  @Override
  public boolean detachIsDefault() {
    return myHandler.detachIsDefault();
  }

  @Override
  public @Nullable OutputStream getProcessInput() {
    return myHandler.getProcessInput();
  }
}
