// Stand-in for the host: an action that says where it goes in the list of actions.
package com.intellij.codeInsight.intention;

import org.jetbrains.annotations.NotNull;

public interface PriorityAction {
  enum Priority { TOP, HIGH, NORMAL, LOW }

  @NotNull Priority getPriority();
}
