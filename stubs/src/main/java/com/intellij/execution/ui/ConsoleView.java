// Stand-in for the host: ConsoleView, a console a run prints to.
package com.intellij.execution.ui;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.process.ProcessHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ConsoleView extends ExecutionConsole {
  void print(@NotNull String text, @NotNull ConsoleViewContentType contentType);

  void printHyperlink(@NotNull String hyperlinkText, @Nullable HyperlinkInfo info);

  void attachToProcess(@NotNull ProcessHandler processHandler);

  void addMessageFilter(@NotNull Filter filter);

  void clear();

  void scrollTo(int offset);
}
