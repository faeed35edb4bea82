// Stand-in for the host: RunConfigurationExtensionsManager, runs the registered run configuration extensions.
package com.intellij.execution.configuration;

import com.intellij.execution.Location;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.function.Function;

public class RunConfigurationExtensionsManager<U extends RunConfiguration, T extends RunConfigurationExtensionBase<U>> {
  protected final ExtensionPointName<T> extensionPoint;

  public RunConfigurationExtensionsManager(@NotNull ExtensionPointName<T> extensionPoint) {
    this.extensionPoint = extensionPoint;
  }

  /** Calls {@code processor} with every extension applicable to and enabled for the configuration. */
  protected void processEnabledExtensions(@NotNull U configuration, @Nullable RunnerSettings runnerSettings,
                                          @NotNull Function<T, ?> processor) {
    for (T extension : extensionPoint.getExtensionList()) {
      if (extension.isApplicableFor(configuration) && extension.isEnabledFor(configuration, runnerSettings)) {
        processor.apply(extension);
      }
    }
  }

  public void extendCreatedConfiguration(@NotNull U configuration, @NotNull Location location) {
    for (T extension : extensionPoint.getExtensionList()) {
      if (extension.isApplicableFor(configuration)) extension.extendCreatedConfiguration(configuration, location);
    }
  }

  public void extendTemplateConfiguration(@NotNull U configuration) {
    for (T extension : extensionPoint.getExtensionList()) {
      if (extension.isApplicableFor(configuration)) extension.extendTemplateConfiguration(configuration);
    }
  }

  public void attachExtensionsToProcess(@NotNull U configuration, @NotNull ProcessHandler handler, @Nullable RunnerSettings runnerSettings) {
    processEnabledExtensions(configuration, runnerSettings, extension -> {
      extension.attachToProcess(configuration, handler, runnerSettings);
      return null;
    });
  }
}
