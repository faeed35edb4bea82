// Stand-in for the host: MergingUpdateQueue, collects updates for a time span and runs each identity once.
package com.intellij.util.ui.update;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.Alarm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MergingUpdateQueue implements Disposable {
  private final String myName;
  private final int myMergingTimeSpan;
  private final Alarm myAlarm;
  private final Map<Object, Update> myPending = new LinkedHashMap<>();
  private volatile boolean myActive;
  private volatile boolean myPassThrough;
  private volatile boolean myRestartTimerOnAdd;
  private volatile boolean myDisposed;

  /**
   * Both component arguments are ignored in this stub. IntelliJ's queue activates and deactivates
   * itself as activationComponent is shown and hidden, and runs its updates in the modality state
   * of modalityStateComponent.
   */
  public MergingUpdateQueue(@NotNull String name,
                            int mergingTimeSpan,
                            boolean isActive,
                            @Nullable JComponent modalityStateComponent,
                            @Nullable Disposable parent,
                            @Nullable JComponent activationComponent,
                            @NotNull Alarm.ThreadToUse thread) {
    myName = name;
    myMergingTimeSpan = mergingTimeSpan;
    myActive = isActive;
    myAlarm = new Alarm(thread, this);
    if (parent != null) Disposer.register(parent, this);
  }

  public @NotNull MergingUpdateQueue setRestartTimerOnAdd(boolean restart) {
    myRestartTimerOnAdd = restart;
    return this;
  }

  /** In pass-through mode an update runs at once on the calling thread. */
  public void setPassThrough(boolean passThrough) {
    myPassThrough = passThrough;
  }

  public void queue(@NotNull Update update) {
    if (myDisposed) return;
    if (myPassThrough) {
      update.run();
      return;
    }
    synchronized (myPending) {
      // Merges only updates whose identities are equal. IntelliJ's queue also drops a pending
      // update that another one can eat, through Update.canEat.
      Update replaced = myPending.remove(update.getIdentity());
      if (replaced != null && replaced != update) replaced.setRejected();
      myPending.put(update.getIdentity(), update);
    }
    if (myActive) schedule();
  }

  private void schedule() {
    if (myRestartTimerOnAdd) myAlarm.cancelAllRequests();
    myAlarm.addRequest(this::flush, myMergingTimeSpan);
  }

  /** Runs the pending updates now. */
  public void flush() {
    if (!myActive || myDisposed) return;
    List<Update> updates;
    synchronized (myPending) {
      updates = new ArrayList<>(myPending.values());
      myPending.clear();
    }
    for (Update update : updates) update.run();
  }

  public void activate() {
    myActive = true;
    boolean pending;
    synchronized (myPending) {
      pending = !myPending.isEmpty();
    }
    if (pending) schedule();
  }

  public void deactivate() {
    myActive = false;
    myAlarm.cancelAllRequests();
  }

  public boolean isEmpty() {
    synchronized (myPending) {
      return myPending.isEmpty();
    }
  }

  @Override
  public void dispose() {
    myDisposed = true;
    synchronized (myPending) {
      myPending.clear();
    }
  }

  @Override
  public String toString() {
    return myName;
  }
}
