/*
 * Builds the settings form for a new dep-based Go project and turns it into a
 * GoNewDepProjectSettings. createSettingsPanel decides whether a dep executable field is shown.
 * getSettings later combines the SDK chosen in the inherited combo with that field's path.
 */
package com.selradex.dep;

import com.selradex.sdk.combobox.GoSdkChooserCombo;
import com.selradex.ui.GoExecutablePathField;
import com.selradex.wizard.GoProjectGeneratorPeer;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.util.EmptyConsumer;
import com.intellij.util.ui.JBUI;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoDepProjectGeneratorPeer extends GoProjectGeneratorPeer<GoNewDepProjectSettings> {
  private GoExecutablePathField myDepPathTextField;

  @NotNull
  @Override
  public JPanel createSettingsPanel(@NotNull Disposable parentDisposable,
                                    @Nullable LabeledComponent<TextFieldWithBrowseButton> locationComponent,
                                    @Nullable GoSdkChooserCombo sdkCombo,
                                    @Nullable Project project) {
    // When a project is given and dep integration is already enabled for it, an empty panel is
    // returned and this call does not create a path field.
    if (project != null && GoDepProjectSettings.getInstance(project).isIntegrationEnabled()) return JBUI.Panels.simplePanel();
    myDepPathTextField = GoDepModuleBuilder.createDepPathTextField(null, parentDisposable, EmptyConsumer.getInstance());
    // The grid holds the location and SDK rows, with the decorated dep path field appended beneath
    // them.
    return createGridPanel(locationComponent, sdkCombo).add(GoExecutablePathField.decorateForUI(myDepPathTextField)).resize().createPanel();
  }

  @NotNull
  @Override
  public GoNewDepProjectSettings getSettings() {
    // The field is null if createSettingsPanel returned early or was never called. In that case
    // the settings carry an empty path instead of failing.
    String depExecutablePath = myDepPathTextField != null ? myDepPathTextField.getPath() : "";
    return new GoNewDepProjectSettings(getSdkFromCombo(), depExecutablePath);
  }
}
