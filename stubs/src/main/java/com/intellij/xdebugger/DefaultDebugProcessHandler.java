// Stand-in for the host: DefaultDebugProcessHandler, the process handler of a debug session that has no process of its own.
package com.intellij.xdebugger;

import com.intellij.execution.process.ProcessHandler;
import org.jetbrains.annotations.Nullable;
import java.io.OutputStream;

public class DefaultDebugProcessHandler extends ProcessHandler {
  @Override
  protected void destroyProcessImpl() {
    notifyProcessTerminated(0);
  }

  @Override
  protected void detachProcessImpl() {
    notifyProcessDetached();
  }

  @Override
  public boolean detachIsDefault() {
    return true;
  }

  @Override
  public @Nullable OutputStream getProcessInput() {
    return null;
  }

  public boolean isSilentlyDestroyOnClose() {
    return false;
  }
}
