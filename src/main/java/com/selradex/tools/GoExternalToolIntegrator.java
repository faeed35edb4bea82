/*
 * Extension point contract for integrating an external Go tool. Callers check isIntegrationEnabled
 * and checkCanEnableIntegration, then call enableIntegration. The advertiser and the listeners let
 * other code follow the integration state, and implementations are registered under EP_NAME.
 */
package com.selradex.tools;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.NlsContexts;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoExternalToolIntegrator {
  ExtensionPointName<GoExternalToolIntegrator> EP_NAME = ExtensionPointName.create("com.selradex.externalToolIntegrator");

  boolean isIntegrationEnabled();

  boolean canEnableIntegration(@NotNull ProgressIndicator indicator);

  @NotNull
  default GoCanEnableIntegrationResult checkCanEnableIntegration(@NotNull ProgressIndicator indicator) {
    return GoCanEnableIntegrationResult.Default.of(canEnableIntegration(indicator));
  }

  void enableIntegration(@NotNull ProgressIndicator indicator);

  /**
   * The default drops the reason and delegates to the one-argument overload.
   */
  default void enableIntegration(@NotNull ProgressIndicator indicator, @Nullable @NlsContexts.NotificationContent String reason) {
    enableIntegration(indicator);
  }

  /**
   * Creates new instance of integrator advertiser.
   */
  @NotNull
  GoExternalToolAdvertiser createAdvertiser();

  /**
   * Null means the integrator has no shared group and is shown as a group of its own.
   */
  @Nullable
  default String getToolGroup() { return null; }

  void addListener(@NotNull GoExternalToolIntegrationListener listener, @NotNull Disposable disposable);
}
