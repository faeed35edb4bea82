/*
 * Implements an enable-once flow for an integrator. A per-project boolean property, keyed by the
 * integrator id, records that enabling was attempted; once it is set, checkCanEnableIntegration
 * answers FALSE. The project-wide check walks the Go modules and returns the first module result
 * that allows enabling. enableIntegration sets the flag first, then tries the default
 * configuration, and either notifies success or asks the user to configure the tool manually.
 */
package com.selradex.tools;

import com.selradex.sdk.GoSdkUtil;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public abstract class GoExternalToolIntegratorBase implements GoExternalToolIntegrator {
  @NotNull
  private static final String TRIED_TO_ENABLE_INTEGRATION = "go.tried.to.enable.integration.";

  @NotNull
  protected final Project myProject;

  public GoExternalToolIntegratorBase(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public boolean canEnableIntegration(@NotNull ProgressIndicator indicator) {
    // Routes through the result-returning check, so a subclass that overrides only the
    // module-level check still drives this boolean.
    return checkCanEnableIntegration(indicator).canEnable();
  }

  @Override
  @NotNull
  public GoCanEnableIntegrationResult checkCanEnableIntegration(@NotNull ProgressIndicator indicator) {
    // Both the check and the enable paths require the caller to hold read access; the assertion
    // fails otherwise.
    ApplicationManager.getApplication().assertReadAccessAllowed();
    if (!shouldTryToEnableIntegration()) {
      return GoCanEnableIntegrationResult.Default.FALSE;
    }

    // The first module that can enable wins, and its result is returned with any reason it
    // carries. With no Go modules, the answer is FALSE.
    for (Module goModule : GoSdkUtil.getGoModules(myProject)) {
      GoCanEnableIntegrationResult canEnableResult = checkCanEnableIntegration(goModule, indicator);
      if (canEnableResult.canEnable()) {
        return canEnableResult;
      }
    }
    return GoCanEnableIntegrationResult.Default.FALSE;
  }

  @Override
  public void enableIntegration(@NotNull ProgressIndicator indicator) {
    enableIntegration(indicator, null);
  }

  @Override
  public void enableIntegration(@NotNull ProgressIndicator indicator, @Nullable String reason) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    // The flag is set before the attempt, so a failed default configuration also stops later
    // automatic checks.
    dontTryToEnableIntegrationAnymore();
    if (enableIntegrationWithDefaultConfig()) {
      notifyIntegrationEnabled(reason);
    }
    else {
      askToEnableIntegrationManually(reason);
    }
  }

  @NotNull
  protected abstract String getIntegratorId();

  protected abstract boolean canEnableIntegration(@NotNull Module goModule, @NotNull ProgressIndicator indicator);

  @NotNull
  protected GoCanEnableIntegrationResult checkCanEnableIntegration(@NotNull Module goModule, @NotNull ProgressIndicator indicator) {
    // The default turns the boolean module check into a shared result without a reason; override
    // it to supply one.
    return GoCanEnableIntegrationResult.Default.of(canEnableIntegration(goModule, indicator));
  }

  protected abstract boolean enableIntegrationWithDefaultConfig();

  protected abstract void notifyIntegrationEnabled();

  /**
   * This reason-aware hook, like askToEnableIntegrationManually with a reason, falls back to the
   * reason-less abstract version.
   */
  protected void notifyIntegrationEnabled(@Nullable @NlsContexts.NotificationContent String reason) {
    notifyIntegrationEnabled();
  }

  protected abstract void askToEnableIntegrationManually();

  protected void askToEnableIntegrationManually(@Nullable @NlsContexts.NotificationContent String reason) {
    askToEnableIntegrationManually();
  }

  public boolean shouldTryToEnableIntegration() {
    // An absent key reads as false, so a project that never tried enabling is allowed to try.
    return !PropertiesComponent.getInstance(myProject).getBoolean(getTriedToEnableIntegrationPropertyKey());
  }

  public void dontTryToEnableIntegrationAnymore() {
    PropertiesComponent.getInstance(myProject).setValue(getTriedToEnableIntegrationPropertyKey(), true);
  }

  @NotNull
  private String getTriedToEnableIntegrationPropertyKey() {
    // For example, an id of fmt gives the key go.tried.to.enable.integration.fmt, so each
    // integrator has its own flag.
    return TRIED_TO_ENABLE_INTEGRATION + getIntegratorId();
  }

  @TestOnly
  public void resetState() {
    // Writing false back lets a test run the enable-once flow again.
    PropertiesComponent.getInstance(myProject).setValue(getTriedToEnableIntegrationPropertyKey(), false);
  }
}
