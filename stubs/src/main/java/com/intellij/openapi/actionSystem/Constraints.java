// Stand-in for the host: Constraints, where to add an action in a group.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public class Constraints {
  final Anchor myAnchor;
  final String myRelativeToActionId;

  public Constraints(@NotNull Anchor anchor, String relativeToActionId) {
    myAnchor = anchor;
    myRelativeToActionId = relativeToActionId;
  }
}
