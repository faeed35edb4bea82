package com.selradex.util;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps what a process printed, in order and by stream, so that it can be shown again later (in a
 * console or another process handler) or examined.
 */
public class GoHistoryProcessListener extends ProcessAdapter {
  private final List<Entry> myHistory = Collections.synchronizedList(new ArrayList<>());
  @Nullable private volatile Integer myExitCode;

  @Override
  public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
    String text = event.getText();
    if (text != null && (outputType == ProcessOutputTypes.STDOUT || outputType == ProcessOutputTypes.STDERR)) {
      myHistory.add(new Entry(text, outputType));
    }
  }

  @Override
  public void processTerminated(@NotNull ProcessEvent event) {
    myExitCode = event.getExitCode();
  }

  /**
   * Whether the output should be shown as an error: by default a non-zero exit code or anything
   * printed to stderr.
   */
  public boolean hasErrorsToOutput(boolean isZeroExitCode) {
    return !isZeroExitCode || !getStderr().isEmpty();
  }

  @Nullable
  public Integer getExitCode() {
    return myExitCode;
  }

  @NotNull
  public List<String> getStdout() {
    return texts(ProcessOutputTypes.STDOUT);
  }

  @NotNull
  public List<String> getStderr() {
    return texts(ProcessOutputTypes.STDERR);
  }

  /**
   * Everything printed, both streams, in order.
   */
  @NotNull
  public List<String> getOutput() {
    synchronized (myHistory) {
      List<String> result = new ArrayList<>(myHistory.size());
      for (Entry entry : myHistory) {
        result.add(entry.text);
      }
      return result;
    }
  }

  /**
   * Prints the history again through the given process handler.
   */
  public void apply(@NotNull ProcessHandler listener) {
    for (Entry entry : snapshot()) {
      listener.notifyTextAvailable(entry.text, entry.type);
    }
  }

  /**
   * Prints the history to the console.
   */
  public void apply(@NotNull ConsoleView console) {
    for (Entry entry : snapshot()) {
      console.print(entry.text, entry.type == ProcessOutputTypes.STDERR ? ConsoleViewContentType.ERROR_OUTPUT
                                                                        : ConsoleViewContentType.NORMAL_OUTPUT);
    }
  }

  @NotNull
  private List<Entry> snapshot() {
    synchronized (myHistory) {
      return new ArrayList<>(myHistory);
    }
  }

  @NotNull
  private List<String> texts(@NotNull Key<?> type) {
    synchronized (myHistory) {
      List<String> result = new ArrayList<>();
      for (Entry entry : myHistory) {
        if (entry.type == type) result.add(entry.text);
      }
      return result;
    }
  }

  private static final class Entry {
    final String text;
    final Key<?> type;

    Entry(@NotNull String text, @NotNull Key<?> type) {
      this.text = text;
      this.type = type;
    }
  }
}
