// Stand-in for the host: DiagramRelationshipInfo, one kind of diagram edge.
package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;

public final class DiagramRelationshipInfo {
  private final String myName;

  public DiagramRelationshipInfo(@NotNull String name) {
    myName = name;
  }

  @Override
  public String toString() {
    return myName;
  }
}
