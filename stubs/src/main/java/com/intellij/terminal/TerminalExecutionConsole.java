// Stand-in for the host: TerminalExecutionConsole, a console for a process that runs in a pseudo-terminal.
package com.intellij.terminal;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

public class TerminalExecutionConsole extends ConsoleViewImpl {
  private boolean myEnterKeyDefaultCodeEnabled;

  public TerminalExecutionConsole(@NotNull Project project, @NotNull ProcessHandler processHandler) {
    super(project, GlobalSearchScope.allScope(project), false, false);
    attachToProcess(processHandler);
  }

  /** Only processes in a pseudo-terminal need one; no process here runs in one, so none is accepted. */
  public static boolean isAcceptable(@NotNull ProcessHandler processHandler) {
    return false;
  }

  public @NotNull TerminalExecutionConsole withEnterKeyDefaultCodeEnabled(boolean enabled) {
    myEnterKeyDefaultCodeEnabled = enabled;
    return this;
  }
}
