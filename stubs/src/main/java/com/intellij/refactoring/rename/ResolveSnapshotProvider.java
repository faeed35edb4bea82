// Stand-in for the host: remembers what references resolve to before a refactoring, to restore it after.
package com.intellij.refactoring.rename;

import org.jetbrains.annotations.NotNull;

public abstract class ResolveSnapshotProvider {
  public abstract static class ResolveSnapshot {
    public abstract void apply(@NotNull String name);
  }
}
