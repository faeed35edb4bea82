// Stand-in for the host: ProfilerConfigurationType, a kind of profiler configuration with its state.
package com.intellij.profiler.api.configurations;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.UnnamedConfigurable;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes a kind of profiler configuration, with how its state is handled and edited;
 * Companion.availableEPs returns the registered types whose isAvailable is true.
 */
public interface ProfilerConfigurationType<T extends ProfilerConfigurationState> {
  Companion Companion = new Companion();

  final class Companion {
    private static final ExtensionPointName<ProfilerConfigurationType<?>> EP_NAME = new ExtensionPointName<>("com.intellij.profiler.configurationType");

    private Companion() {
    }

    /** The registered types that are available. */
    public @NotNull List<ProfilerConfigurationType<?>> availableEPs() {
      List<ProfilerConfigurationType<?>> result = new ArrayList<>();
      for (ProfilerConfigurationType<?> type : EP_NAME.getExtensionList()) {
        if (type.isAvailable()) result.add(type);
      }
      return result;
    }
  }

  @NotNull String getId();

  @NotNull Icon getIcon();

  @Nullable String getHelpTopic();

  boolean isAvailable();

  @NotNull String getLanguageSettingsGroup();

  @NotNull T getTemplateState();

  @NotNull T copyState(@NotNull T state);

  @NotNull T readState(@NotNull Element element);

  @Nullable Element writeState(@NotNull T state);

  @Nullable UnnamedConfigurable createConfigurable(@NotNull T state);

  @Nullable ProfilerAttacher createAttacher(@NotNull T state);

  @Nullable ProfilerStarter createStarter(@NotNull T state);
}
