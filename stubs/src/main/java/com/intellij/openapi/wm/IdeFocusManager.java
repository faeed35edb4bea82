// Stand-in for the host: IdeFocusManager, moves the keyboard focus between components.
package com.intellij.openapi.wm;

import java.awt.Component;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IdeFocusManager {
  private static final IdeFocusManager INSTANCE = new IdeFocusManager();

  public static @NotNull IdeFocusManager getGlobalInstance() {
    return INSTANCE;
  }

  public static @NotNull IdeFocusManager getInstance(@Nullable Project project) {
    return INSTANCE;
  }

  /** Runs on the dispatch thread once the pending focus changes are done. */
  public void doWhenFocusSettlesDown(@NotNull Runnable runnable) {
    java.awt.EventQueue.invokeLater(runnable);
  }

  public void requestFocus(@NotNull Component component, boolean forced) {
    component.requestFocus();
  }
}
