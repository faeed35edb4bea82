// Stand-in for the host: ShowSettingsUtil, opens the settings dialog on the project's pages (the stand-in host has no screen to show it on).
package com.intellij.openapi.options;

import java.util.function.Consumer;
import java.util.function.Predicate;

import com.intellij.application.options.CodeStyle;
import com.intellij.application.options.CodeStyleConfigurableWrapper;
import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShowSettingsUtil {
  private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();
  private static final ExtensionPointName<LanguageCodeStyleSettingsProvider> CODE_STYLE_PROVIDERS =
    ExtensionPointName.create("com.intellij.langCodeStyleSettingsProvider");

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
   * project without one), then a code style page for each registered langCodeStyleSettingsProvider that makes one
   * (its page for the project's code style, in a CodeStyleConfigurableWrapper under the page's name), opened at
   * the first page the predicate accepts, which additionalConfiguration is run on. Showing the dialog needs a
   * screen, so it closes as cancelled.
   */
  public void showSettingsDialog(@Nullable Project project, @NotNull Predicate<? super Configurable> predicate,
                                 @Nullable Consumer<? super Configurable> additionalConfiguration) {
    Project owner = project != null ? project : ProjectManager.getInstance().getDefaultProject();
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions(owner, "com.intellij.projectConfigurable")) {
      if (openAt((Configurable)extension.getInstance(), predicate, additionalConfiguration)) return;
    }
    for (LanguageCodeStyleSettingsProvider provider : CODE_STYLE_PROVIDERS.getExtensionList()) {
      Configurable page = provider.createConfigurable(CodeStyle.getSettings(owner), new CodeStyleSettings());
      if (page == null) continue;
      if (openAt(new CodeStyleConfigurableWrapper(page.getDisplayName(), page), predicate, additionalConfiguration)) return;
    }
  }

  private static boolean openAt(@NotNull Configurable page, @NotNull Predicate<? super Configurable> predicate,
                                @Nullable Consumer<? super Configurable> additionalConfiguration) {
    if (!predicate.test(page)) return false;
    if (additionalConfiguration != null) additionalConfiguration.accept(page);
    return true;
  }

  /** The dialog needs a screen, so it is never accepted. */
  public boolean editConfigurable(@Nullable Project project, @NotNull Configurable configurable) {
    return false;
  }
}
