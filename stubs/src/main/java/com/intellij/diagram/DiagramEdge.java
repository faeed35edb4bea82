// Stand-in for the host: DiagramEdge, an edge of a diagram between two nodes.
package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;

public interface DiagramEdge<T> {
  @NotNull DiagramNode<T> getSource();

  @NotNull DiagramNode<T> getTarget();
}
