// Stand-in for the host: RunContentDescriptor, a finished run's process and console as shown in the run tool window.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;
import org.jetbrains.annotations.Nullable;
import javax.swing.JComponent;

public class RunContentDescriptor {
  private final ExecutionConsole myExecutionConsole;
  private final ProcessHandler myProcessHandler;
  private final JComponent myComponent;
  private final String myDisplayName;

  public RunContentDescriptor(@Nullable ExecutionConsole executionConsole, @Nullable ProcessHandler processHandler,
                              @Nullable JComponent component, @Nullable String displayName) {
    myExecutionConsole = executionConsole;
    myProcessHandler = processHandler;
    myComponent = component;
    myDisplayName = displayName;
  }

  /** What the run's tab shows. */
  public @Nullable JComponent getComponent() {
    return myComponent;
  }

  public @Nullable ExecutionConsole getExecutionConsole() {
    return myExecutionConsole;
  }

  public @Nullable ProcessHandler getProcessHandler() {
    return myProcessHandler;
  }

  public @Nullable String getDisplayName() {
    return myDisplayName;
  }
}
