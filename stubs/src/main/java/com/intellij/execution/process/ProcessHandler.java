// Stand-in for the host: ProcessHandler, runs a process and tells listeners of its output and end.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Destroy and detach act at once here, even before startNotify and when asked again, and
 * processWillTerminate fires only when the process ends; the platform holds these requests until
 * the start is notified, acts on the first only, and fires that event when destruction is
 * requested.
 */
public abstract class ProcessHandler extends UserDataHolderBase {
  /** Set on a handler whose process was asked to stop. */
  public static final Key<Boolean> TERMINATION_REQUESTED = Key.create("ProcessHandler.TERMINATION_REQUESTED");

  private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<>();
  private final CountDownLatch myTerminated = new CountDownLatch(1);
  private volatile boolean myStarted;
  private volatile boolean myTerminating;
  private volatile Integer myExitCode;

  protected abstract void destroyProcessImpl();

  protected abstract void detachProcessImpl();

  public abstract boolean detachIsDefault();

  public abstract @Nullable OutputStream getProcessInput();

  public void startNotify() {
    if (myStarted) return;
    myStarted = true;
    ProcessEvent event = new ProcessEvent(this);
    for (ProcessListener listener : myListeners) {
      listener.startNotified(event);
    }
  }

  public boolean isStartNotified() {
    return myStarted;
  }

  public void addProcessListener(@NotNull ProcessListener listener) {
    myListeners.add(listener);
  }

  public void removeProcessListener(@NotNull ProcessListener listener) {
    myListeners.remove(listener);
  }

  public void notifyTextAvailable(@NotNull String text, @NotNull Key outputType) {
    ProcessEvent event = new ProcessEvent(this, text);
    for (ProcessListener listener : myListeners) {
      listener.onTextAvailable(event, outputType);
    }
  }

  protected void notifyProcessTerminated(int exitCode) {
    if (myExitCode != null) return;
    ProcessEvent willTerminate = new ProcessEvent(this, exitCode);
    for (ProcessListener listener : myListeners) {
      listener.processWillTerminate(willTerminate, myTerminating);
    }
    myExitCode = exitCode;
    ProcessEvent event = new ProcessEvent(this, exitCode);
    for (ProcessListener listener : myListeners) {
      listener.processTerminated(event);
    }
    myTerminated.countDown();
  }

  protected void notifyProcessDetached() {
    notifyProcessTerminated(0);
  }

  public void destroyProcess() {
    myTerminating = true;
    putUserData(TERMINATION_REQUESTED, Boolean.TRUE);
    destroyProcessImpl();
  }

  public void detachProcess() {
    detachProcessImpl();
  }

  public boolean isProcessTerminated() {
    return myExitCode != null;
  }

  public @Nullable Integer getExitCode() {
    return myExitCode;
  }

  public boolean waitFor(long timeoutInMilliseconds) {
    try {
      return myTerminated.await(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }
}
