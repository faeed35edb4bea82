// Stand-in for the host: an action listed after the others.
package com.intellij.codeInsight.intention;

import org.jetbrains.annotations.NotNull;

public interface LowPriorityAction extends PriorityAction {
  @Override
  default @NotNull Priority getPriority() {
    return Priority.LOW;
  }
}
