/*
 * One row in a thread-dump view, a single goroutine or merged ones: renders a title and console
 * stack, optional plain-text print, merge flag.
 */
package com.selradex.dlv.dump;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.ui.ColoredTextContainer;

import org.jetbrains.annotations.NotNull;

public interface DumpedThread {
  default void print(@NotNull StringBuilder buffer) {
  }

  void renderTitle(@NotNull ColoredTextContainer renderer, boolean selected, boolean hasFocus, boolean hidden);

  void renderStack(@NotNull ConsoleView console);

  default boolean isMergesSeveralThreads() {
    return false;
  }
}
