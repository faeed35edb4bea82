// Stand-in for the host: ShowSettingsUtil, opens settings pages (the stand-in host has no screen to show them on).
package com.intellij.openapi.options;

import java.util.function.Consumer;
import java.util.function.Predicate;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShowSettingsUtil {
  private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();

  public static @NotNull ShowSettingsUtil getInstance() {
    return INSTANCE;
  }

  public static @NotNull String getSettingsMenuName() {
    return "Settings";
  }

  /** Showing the dialog needs a screen; nothing is shown. */
  public <T extends Configurable> void showSettingsDialog(@Nullable Project project, @NotNull Class<T> configurableClass) {
  }

  public <T extends Configurable> void showSettingsDialog(@Nullable Project project, @NotNull Class<T> configurableClass,
                                                          @Nullable Consumer<? super T> additionalConfiguration) {
  }

  public void showSettingsDialog(@Nullable Project project, @NotNull Predicate<? super Configurable> predicate,
                                 @Nullable Consumer<? super Configurable> additionalConfiguration) {
  }

  /** The dialog needs a screen, so it is never accepted. */
  public boolean editConfigurable(@Nullable Project project, @NotNull Configurable configurable) {
    return false;
  }
}
