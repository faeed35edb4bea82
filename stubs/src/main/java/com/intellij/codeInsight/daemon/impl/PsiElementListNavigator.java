// Stand-in for the host: lets the user pick one of several targets from a popup list and goes there.
// Without a screen there is no popup: a single target is gone to at once, several are left alone.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.navigation.BackgroundUpdaterTask;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.psi.NavigatablePsiElement;

import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PsiElementListNavigator {
  private PsiElementListNavigator() {
  }

  public static void openTargets(@NotNull MouseEvent e, NavigatablePsiElement @NotNull [] targets, @NotNull String title,
                                 @Nullable String findUsagesTitle, @NotNull PsiElementListCellRenderer<?> listRenderer) {
    openTargets(e, targets, title, findUsagesTitle, listRenderer, null);
  }

  public static void openTargets(@NotNull MouseEvent e, NavigatablePsiElement @NotNull [] targets, @NotNull String title,
                                 @Nullable String findUsagesTitle, @NotNull PsiElementListCellRenderer<?> listRenderer,
                                 @Nullable BackgroundUpdaterTask listUpdaterTask) {
    navigateToSingle(targets);
  }

  public static void openTargets(@NotNull Editor editor, NavigatablePsiElement @NotNull [] targets, @NotNull String title,
                                 @Nullable String findUsagesTitle, @NotNull PsiElementListCellRenderer<?> listRenderer,
                                 @Nullable BackgroundUpdaterTask listUpdaterTask) {
    navigateToSingle(targets);
  }

  /** With one element the consumer gets it and there is no popup (null); with several there is no popup without a screen. */
  public static @Nullable JBPopup navigateOrCreatePopup(NavigatablePsiElement @NotNull [] targets, @NotNull String title,
                                                        @Nullable String findUsagesTitle,
                                                        @NotNull PsiElementListCellRenderer<?> listRenderer,
                                                        @Nullable BackgroundUpdaterTask listUpdaterTask,
                                                        @NotNull Consumer<? super Object[]> consumer) {
    if (targets.length == 1) consumer.accept(targets);
    return null;
  }

  private static void navigateToSingle(NavigatablePsiElement @NotNull [] targets) {
    if (targets.length == 1 && targets[0].canNavigate()) targets[0].navigate(true);
  }
}
