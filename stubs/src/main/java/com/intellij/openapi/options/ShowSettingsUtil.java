// Stand-in for the host: ShowSettingsUtil, opens the settings dialog on the project's pages (shown only where there is a screen).
package com.intellij.openapi.options;

import java.awt.GraphicsEnvironment;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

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
   * the first page the predicate accepts, which additionalConfiguration is run on, then shown as by
   * {@link #editConfigurable}.
   */
  public void showSettingsDialog(@Nullable Project project, @NotNull Predicate<? super Configurable> predicate,
                                 @Nullable Consumer<? super Configurable> additionalConfiguration) {
    Project owner = project != null ? project : ProjectManager.getInstance().getDefaultProject();
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions(owner, "com.intellij.projectConfigurable")) {
      if (openAt(owner, (Configurable)extension.getInstance(), predicate, additionalConfiguration)) return;
    }
    for (LanguageCodeStyleSettingsProvider provider : CODE_STYLE_PROVIDERS.getExtensionList()) {
      Configurable page = provider.createConfigurable(CodeStyle.getSettings(owner), new CodeStyleSettings());
      if (page == null) continue;
      if (openAt(owner, new CodeStyleConfigurableWrapper(page.getDisplayName(), page), predicate, additionalConfiguration)) return;
    }
  }

  private boolean openAt(@NotNull Project project, @NotNull Configurable page, @NotNull Predicate<? super Configurable> predicate,
                         @Nullable Consumer<? super Configurable> additionalConfiguration) {
    if (!predicate.test(page)) return false;
    if (additionalConfiguration != null) additionalConfiguration.accept(page);
    editConfigurable(project, page);
    return true;
  }

  /**
   * The page's form, reset, in a modal dialog under the page's name; on OK a modified page is applied (a
   * ConfigurationException is shown and the dialog opened again). Without a screen it closes as cancelled.
   */
  public boolean editConfigurable(@Nullable Project project, @NotNull Configurable configurable) {
    if (GraphicsEnvironment.isHeadless()) return false;
    try {
      JComponent component = configurable.createComponent();
      configurable.reset();
      while (JOptionPane.showConfirmDialog(null, component, configurable.getDisplayName(), JOptionPane.OK_CANCEL_OPTION,
                                           JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
        try {
          if (configurable.isModified()) configurable.apply();
          return true;
        }
        catch (ConfigurationException e) {
          JOptionPane.showMessageDialog(null, e.getMessage(), e.getTitle(), JOptionPane.ERROR_MESSAGE);
        }
      }
      return false;
    }
    finally {
      configurable.disposeUIResources();
    }
  }
}
