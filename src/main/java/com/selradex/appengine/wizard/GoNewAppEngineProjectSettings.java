/*
 * Carries the chosen SDK and the flag for indexing the whole GOPATH, adding nothing beyond its
 * base settings class.
 */
package com.selradex.appengine.wizard;

import com.selradex.sdk.GoSdk;
import com.selradex.wizard.GoNewGopathBasedProjectSettings;

import org.jetbrains.annotations.NotNull;

public class GoNewAppEngineProjectSettings extends GoNewGopathBasedProjectSettings {
  public GoNewAppEngineProjectSettings(@NotNull GoSdk sdk, boolean indexEntireGoPath) {
    super(sdk, indexEntireGoPath);
  }
}
