/*
 * Adds a final flag to the SDK that tells whether the entire GOPATH should be indexed for the new
 * project.
 */
package com.selradex.wizard;

import com.selradex.sdk.GoSdk;

import org.jetbrains.annotations.NotNull;

public class GoNewGopathBasedProjectSettings extends GoNewProjectSettings {
  public final boolean indexEntireGoPath;

  public GoNewGopathBasedProjectSettings(@NotNull GoSdk sdk, boolean indexEntireGoPath) {
    super(sdk);
    this.indexEntireGoPath = indexEntireGoPath;
  }
}
