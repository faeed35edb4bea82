/*
 * Base for the wizard settings; holds the chosen SDK, which may be GoSdk.NULL.
 */
package com.selradex.wizard;

import com.selradex.sdk.GoSdk;

import org.jetbrains.annotations.NotNull;

public abstract class GoNewProjectSettings {
  @NotNull public final GoSdk sdk;

  protected GoNewProjectSettings(@NotNull GoSdk sdk) {this.sdk = sdk;}
}
