// Stand-in for the host: XCompositeNode, a tree node that is told its children.
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;

public interface XCompositeNode {
  void addChildren(@NotNull XValueChildrenList children, boolean last);

  boolean isObsolete();

  default void setErrorMessage(@NotNull String errorMessage) {
  }
}
