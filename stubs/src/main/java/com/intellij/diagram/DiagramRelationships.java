// Stand-in for the host: DiagramRelationships, the kinds of edges a diagram draws.
package com.intellij.diagram;

public final class DiagramRelationships {
  public static final DiagramRelationshipInfo DEPENDENCY = new DiagramRelationshipInfo("DEPENDENCY");

  private DiagramRelationships() {
  }
}
