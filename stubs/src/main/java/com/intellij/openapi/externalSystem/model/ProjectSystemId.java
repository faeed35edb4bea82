// Stand-in for the host: ProjectSystemId, the id of an external build system.
package com.intellij.openapi.externalSystem.model;

import org.jetbrains.annotations.NotNull;

public final class ProjectSystemId {
  private final String myId;

  public ProjectSystemId(@NotNull String id) {
    myId = id;
  }

  public @NotNull String getId() {
    return myId;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ProjectSystemId && myId.equals(((ProjectSystemId)o).myId);
  }

  @Override
  public int hashCode() {
    return myId.hashCode();
  }

  @Override
  public String toString() {
    return myId;
  }
}
