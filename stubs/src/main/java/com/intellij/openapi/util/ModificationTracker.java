// Stand-in for the host: ModificationTracker, a counter that grows with each change of what it tracks.
package com.intellij.openapi.util;

@FunctionalInterface
public interface ModificationTracker {
  long getModificationCount();
}
