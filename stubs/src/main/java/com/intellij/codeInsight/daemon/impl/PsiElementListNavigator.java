// Stand-in for the host: lets the user pick one of several targets from a popup list and goes there.
// A list updater given is run first, under progress, to fill the list (it may go to a single target itself); a single target
// without one is gone to at once. Several are shown in the chooser popup (none is chosen without a screen).
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.navigation.BackgroundUpdaterTask;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.pom.Navigatable;
import com.intellij.psi.NavigatablePsiElement;

import java.awt.event.MouseEvent;
import java.util.List;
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
    JBPopup popup = navigateOrCreatePopup(targets, title, findUsagesTitle, listRenderer, listUpdaterTask, PsiElementListNavigator::navigate);
    if (popup != null) popup.showUnderneathOf(e.getComponent());
  }

  public static void openTargets(@NotNull Editor editor, NavigatablePsiElement @NotNull [] targets, @NotNull String title,
                                 @Nullable String findUsagesTitle, @NotNull PsiElementListCellRenderer<?> listRenderer,
                                 @Nullable BackgroundUpdaterTask listUpdaterTask) {
    JBPopup popup = navigateOrCreatePopup(targets, title, findUsagesTitle, listRenderer, listUpdaterTask, PsiElementListNavigator::navigate);
    if (popup != null) popup.showInBestPositionFor(editor);
  }

  /**
   * With one element and no updater the consumer gets it and there is no popup (null). Else the chooser popup of the elements,
   * the consumer getting the chosen one: with an updater, the elements it holds after it ran from the targets given.
   */
  public static @Nullable JBPopup navigateOrCreatePopup(NavigatablePsiElement @NotNull [] targets, @NotNull String title,
                                                        @Nullable String findUsagesTitle,
                                                        @NotNull PsiElementListCellRenderer<?> listRenderer,
                                                        @Nullable BackgroundUpdaterTask listUpdaterTask,
                                                        @NotNull Consumer<? super Object[]> consumer) {
    if (listUpdaterTask == null) {
      if (targets.length == 1) consumer.accept(targets);
      if (targets.length <= 1) return null;
      return JBPopupFactory.getInstance().createPopupChooserBuilder(List.of(targets)).setTitle(title).setRenderer(listRenderer)
        .setItemChosenCallback(chosen -> consumer.accept(new Object[]{chosen})).createPopup();
    }
    for (NavigatablePsiElement target : targets) listUpdaterTask.updateComponent(target);
    boolean done = ProgressManager.getInstance().runProcessWithProgressSynchronously(
      () -> listUpdaterTask.run(ProgressManager.getInstance().getProgressIndicator()), listUpdaterTask.getTitle(), true,
      listUpdaterTask.getProject());
    JBPopup popup = listUpdaterTask.createPopup(title, listRenderer, chosen -> consumer.accept(new Object[]{chosen}));
    try {
      if (done) listUpdaterTask.onSuccess();
      else listUpdaterTask.onCancel();
    }
    finally {
      listUpdaterTask.onFinished();
    }
    return popup;
  }

  private static void navigate(Object @NotNull [] chosen) {
    for (Object element : chosen) {
      if (element instanceof Navigatable navigatable && navigatable.canNavigate()) navigatable.navigate(true);
    }
  }
}
