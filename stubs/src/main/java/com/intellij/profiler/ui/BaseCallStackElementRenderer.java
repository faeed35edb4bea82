// Stand-in for the host: BaseCallStackElementRenderer, writes call stack frames as text.
package com.intellij.profiler.ui;

import com.intellij.profiler.api.BaseCallStackElement;
import org.jetbrains.annotations.NotNull;

public abstract class BaseCallStackElementRenderer {
  public @NotNull String render(@NotNull BaseCallStackElement element) {
    return element.fullName();
  }
}
