/*
 * Settings for an empty project, holding only the SDK and the GOPATH indexing flag, passed on
 * unchanged.
 */
package com.selradex.wizard;

import com.selradex.sdk.GoSdk;

import org.jetbrains.annotations.NotNull;

public class GoNewEmptyProjectSettings extends GoNewGopathBasedProjectSettings {
  public GoNewEmptyProjectSettings(@NotNull GoSdk sdk, boolean indexEntireGoPath) {
    super(sdk, indexEntireGoPath);
  }
}
