/*
 * Feeds the App Engine new-project wizard the module builder's SDK validator, and turns the SDK
 * chosen in the combo plus the GOPATH-indexing flag into App Engine project settings.
 */
package com.selradex.appengine.wizard;

import com.selradex.sdk.GoSdk;
import com.selradex.sdk.combobox.GoBasedSdkChooserCombo;
import com.selradex.wizard.GoGopathBasedProjectGeneratorPeer;

import org.jetbrains.annotations.NotNull;

public class GoAppEngineProjectGeneratorPeer extends GoGopathBasedProjectGeneratorPeer<GoNewAppEngineProjectSettings> {
  @Override
  protected GoBasedSdkChooserCombo.Validator<GoSdk> getSdkValidator() {
    return GoAppEngineModuleBuilder.validator();
  }

  @NotNull
  @Override
  public GoNewAppEngineProjectSettings getSettings() {
    // A new settings object is built on every call from the combo's current selection.
    return new GoNewAppEngineProjectSettings(getSdkFromCombo(), isIndexGoPath());
  }
}
