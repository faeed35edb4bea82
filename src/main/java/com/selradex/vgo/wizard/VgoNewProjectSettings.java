/*
 * Carries the new-project wizard's SDK, environment variables and vendoring flag, which
 * `vgoModuleCreated` copies into project settings when integration is enabled.
 */
package com.selradex.vgo.wizard;

import com.selradex.sdk.GoSdk;
import com.selradex.wizard.GoNewProjectSettings;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class VgoNewProjectSettings extends GoNewProjectSettings {
  @NotNull public final Map<String, String> environment;
  public final boolean vendoringMode;
  
  public VgoNewProjectSettings(@NotNull GoSdk sdk, @NotNull Map<String, String> environment, boolean vendoringMode) {
    super(sdk);
    this.environment = environment;
    this.vendoringMode = vendoringMode;
  }
}
