/*
 * Builds the new-project settings panel for the module-based Go wizard and turns what the user
 * entered into a VgoNewProjectSettings value. createSettingsPanel fills the two widget fields, and
 * getSettings reads them later. When a field was never created, getSettings falls back to an empty
 * environment and to vendoring off.
 */
package com.selradex.vgo.wizard;

import com.selradex.sdk.combobox.GoSdkChooserCombo;
import com.selradex.vgo.configuration.VgoEnvironmentVariablesField;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.configuration.VgoSettingsUI;
import com.selradex.wizard.GoProjectGeneratorPeer;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.DefaultProjectFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.panel.ComponentPanelBuilder;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UI;
import com.intellij.util.ui.components.BorderLayoutPanel;

import java.util.Collections;
import java.util.Map;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoProjectGeneratorPeer extends GoProjectGeneratorPeer<VgoNewProjectSettings> {
  /**
   * Assigned only on the full-panel path of createSettingsPanel, together with the checkbox below;
   * getSettings reads a null here as no variables.
   */
  private VgoEnvironmentVariablesField myEnvironmentField;
  private JBCheckBox myVendoringCheckBox;

  @NotNull
  @Override
  public JPanel createSettingsPanel(@NotNull Disposable parentDisposable,
                                    @Nullable LabeledComponent<TextFieldWithBrowseButton> locationComponent,
                                    @Nullable GoSdkChooserCombo sdkCombo,
                                    @Nullable Project project) {
    // When the opened project already has the integration enabled, the method returns an empty
    // panel, so neither widget is created or reassigned.
    if (project != null && VgoProjectSettings.getInstance(project).isIntegrationEnabled()) {
      return JBUI.Panels.simplePanel();
    }
    // The vendoring checkbox is built against the default project rather than the passed one,
    // which may be null at this point.
    Project defaultProject = DefaultProjectFactory.getInstance().getDefaultProject();
    myEnvironmentField = VgoSettingsUI.createEnvironmentField();
    myVendoringCheckBox = VgoSettingsUI.createVendoringCheckbox(sdkCombo, defaultProject, null);

    // Rows are added in order after whatever createGridPanel lays out for location and SDK: the
    // vendoring checkbox, a 5-unit spacer, then the environment field.
    return createGridPanel(locationComponent, sdkCombo)
      .add(VgoSettingsUI.decorateForUI(myVendoringCheckBox))
      .add(verticalGap(5))
      .add(VgoSettingsUI.decorateForUI(myEnvironmentField))
      .resize()
      .createPanel();
  }

  @NotNull
  @Override
  public VgoNewProjectSettings getSettings() {
    Map<String, String> environment = myEnvironmentField != null ? myEnvironmentField.getEnvs() : Collections.emptyMap();
    boolean vendoringMode = myVendoringCheckBox != null && myVendoringCheckBox.isSelected();
    return new VgoNewProjectSettings(getSdkFromCombo(), environment, vendoringMode);
  }

  @NotNull
  private static ComponentPanelBuilder verticalGap(int gap) {
    BorderLayoutPanel panel = JBUI.Panels.simplePanel();
    panel.setBorder(JBUI.Borders.emptyBottom(gap));
    return UI.PanelFactory.panel(panel);
  }
}
