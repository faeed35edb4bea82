// Stand-in for the host: Update, a task for a MergingUpdateQueue; tasks with equal identities merge.
package com.intellij.util.ui.update;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class Update implements Runnable {
  private final Object myIdentity;

  public Update(@NotNull Object identity) {
    myIdentity = identity;
  }

  /** Called when a newer update with the same identity replaced this one before it ran. */
  public void setRejected() {
  }

  public @NotNull Object getIdentity() {
    return myIdentity;
  }

  public static @NotNull Update create(@NotNull Object identity, @NotNull Runnable runnable) {
    return new Update(identity) {
      @Override
      public void run() {
        runnable.run();
      }
    };
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Update && Objects.equals(myIdentity, ((Update)o).myIdentity);
  }

  @Override
  public int hashCode() {
    return myIdentity.hashCode();
  }
}
