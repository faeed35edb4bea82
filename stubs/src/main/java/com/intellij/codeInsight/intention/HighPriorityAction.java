// Stand-in for the host: an action listed before the others.
package com.intellij.codeInsight.intention;

import org.jetbrains.annotations.NotNull;

public interface HighPriorityAction extends PriorityAction {
  @Override
  default @NotNull Priority getPriority() {
    return Priority.HIGH;
  }
}
