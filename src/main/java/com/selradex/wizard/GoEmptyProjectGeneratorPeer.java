/*
 * Builds empty-project settings from the chosen SDK and the state of the GOPATH indexing checkbox.
 */
package com.selradex.wizard;

import org.jetbrains.annotations.NotNull;

public class GoEmptyProjectGeneratorPeer extends GoGopathBasedProjectGeneratorPeer<GoNewEmptyProjectSettings> {
  @NotNull
  @Override
  public GoNewEmptyProjectSettings getSettings() {
    return new GoNewEmptyProjectSettings(getSdkFromCombo(), isIndexGoPath());
  }
}
