// Stand-in for the host: ExecutionConsole, what shows a run's output.
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import javax.swing.JComponent;

public interface ExecutionConsole extends Disposable {
  @NotNull JComponent getComponent();
}
