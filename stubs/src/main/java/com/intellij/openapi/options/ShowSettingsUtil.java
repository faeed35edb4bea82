// Stand-in for the host: ShowSettingsUtil, opens the settings dialog on the project's pages (the stand-in host has no screen to show it on).
package com.intellij.openapi.options;

import java.util.function.Consumer;
import java.util.function.Predicate;

import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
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

  /** The settings dialog opened at the project's page of that class. */
  public <T extends Configurable> void showSettingsDialog(@Nullable Project project, @NotNull Class<T> configurableClass) {
    showSettingsDialog(project, configurableClass, null);
  }

  public <T extends Configurable> void showSettingsDialog(@Nullable Project project, @NotNull Class<T> configurableClass,
                                                          @Nullable Consumer<? super T> additionalConfiguration) {
    showSettingsDialog(project, configurableClass::isInstance,
                       additionalConfiguration == null ? null : page -> additionalConfiguration.accept(configurableClass.cast(page)));
  }

  /**
   * The settings dialog on the pages registered under projectConfigurable, made for the project (the default
   * project without one), opened at the first page the predicate accepts, which additionalConfiguration is run
   * on. Showing the dialog needs a screen, so it closes as cancelled.
   */
  public void showSettingsDialog(@Nullable Project project, @NotNull Predicate<? super Configurable> predicate,
                                 @Nullable Consumer<? super Configurable> additionalConfiguration) {
    Project owner = project != null ? project : ProjectManager.getInstance().getDefaultProject();
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions(owner, "com.intellij.projectConfigurable")) {
      Configurable page = (Configurable)extension.getInstance();
      if (!predicate.test(page)) continue;
      if (additionalConfiguration != null) additionalConfiguration.accept(page);
      return;
    }
  }

  /** The dialog needs a screen, so it is never accepted. */
  public boolean editConfigurable(@Nullable Project project, @NotNull Configurable configurable) {
    return false;
  }
}
