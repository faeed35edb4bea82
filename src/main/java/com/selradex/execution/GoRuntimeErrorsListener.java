/*
 * Collects a running process's output and, when the process exits with a non-zero code, hands the
 * collected text to the programming-errors statistics collector. Output arrives through
 * onTextAvailable and is buffered in OutputQueue, which holds only the latest 100 chunks.
 * processTerminated drains that buffer once, so the listener is meant for a single process run.
 */
package com.selradex.execution;

import com.selradex.statistics.errors.GoProgrammingErrorsStatisticsCollector;
import com.google.common.collect.EvictingQueue;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UnstableApiUsage")
public class GoRuntimeErrorsListener extends ProcessAdapter {
  /**
   * Bounded buffer shared between the output callbacks and the termination callback.
   */
  private final OutputQueue myOutput;
  private final Project myProject;

  public GoRuntimeErrorsListener(@NotNull Project project, boolean onlyStderr) {
    myProject = project;
    myOutput = new OutputQueue(onlyStderr);
  }

  @Override
  public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
    myOutput.push(event, outputType);
  }

  @Override
  public void processTerminated(@NotNull ProcessEvent event) {
    // A clean exit reports nothing, and neither does a project that is already disposed; in both
    // cases the buffer is simply left as it is.
    if (event.getExitCode() == 0 || myProject.isDisposed()) return;
    GoProgrammingErrorsStatisticsCollector.reportRuntimeErrors(myProject, myOutput.popAll());
  }

  private static class OutputQueue {
    /**
     * Holds at most 100 text chunks: adding a 101st evicts the oldest, so only the tail of long
     * output is reported.
     */
    private final EvictingQueue<String> myOutput = EvictingQueue.create(100);
    /**
     * Guards the queue, because push and popAll can run on different threads.
     */
    private final Object myLock = new Object();
    private final boolean myOnlyStderr;

    OutputQueue(boolean onlyStderr) {
      myOnlyStderr = onlyStderr;
    }

    void push(@NotNull ProcessEvent event, @NotNull Key<?> outputType) {
      String text = event.getText();
      // With onlyStderr set, stdout and system text are dropped, and only STDERR chunks are kept.
      if (text != null && (!myOnlyStderr || outputType == ProcessOutputTypes.STDERR)) {
        synchronized (myLock) {
          myOutput.add(text);
        }
      }
    }

    @NotNull
    List<String> popAll() {
      synchronized (myLock) {
        // Copy, then clear, under the lock, so a chunk pushed concurrently lands either in this
        // result or in the emptied queue, never in both.
        List<String> output = new ArrayList<>(myOutput);
        myOutput.clear();
        return output;
      }
    }
  }
}
