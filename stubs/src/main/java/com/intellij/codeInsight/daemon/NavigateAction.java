// Stand-in for the host: makes a gutter icon's click also an action (text and the action it stands for).
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NavigateAction {
  private NavigateAction() {
  }

  /** The marker itself; its click action is offered in menus that do not exist without a screen. */
  public static <T extends PsiElement> @NotNull LineMarkerInfo<T> setNavigateAction(@NotNull LineMarkerInfo<T> info, @NotNull String text,
                                                                                    @Nullable String originalActionId) {
    return info;
  }
}
