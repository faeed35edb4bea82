// Stand-in for the host: DiagramEdgeBase, a diagram edge that keeps its ends and kind; equal when those are equal.
package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;
import java.util.Objects;

/**
 * Edges with equal source, target and relationship are equal and hash alike, whatever their
 * concrete subclass.
 */
public abstract class DiagramEdgeBase<T> implements DiagramEdge<T> {
  private final DiagramNode<T> mySource;
  private final DiagramNode<T> myTarget;
  private final DiagramRelationshipInfo myRelationship;

  protected DiagramEdgeBase(@NotNull DiagramNode<T> source, @NotNull DiagramNode<T> target, @NotNull DiagramRelationshipInfo relationship) {
    mySource = source;
    myTarget = target;
    myRelationship = relationship;
  }

  @Override
  public @NotNull DiagramNode<T> getSource() {
    return mySource;
  }

  @Override
  public @NotNull DiagramNode<T> getTarget() {
    return myTarget;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof DiagramEdgeBase)) return false;
    DiagramEdgeBase<?> edge = (DiagramEdgeBase<?>)o;
    return mySource.equals(edge.mySource) && myTarget.equals(edge.myTarget) && myRelationship.equals(edge.myRelationship);
  }

  @Override
  public int hashCode() {
    return Objects.hash(mySource, myTarget, myRelationship);
  }
}
