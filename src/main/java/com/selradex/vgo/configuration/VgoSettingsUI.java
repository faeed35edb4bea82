/*
 * Settings form for one project's module integration: a master checkbox that turns integration on,
 * an environment-variables field and a vendoring checkbox placed under it. getComponent must run
 * first, because it creates the three controls; until then, and again after dispose clears them,
 * reset, isModified and apply do nothing. apply writes the form into VgoProjectSettings and also
 * records the entered variables in the application-wide VgoSettings history. The master checkbox
 * enables or disables the other two controls, and vendoring additionally depends on whether the
 * project SDK already vendors modules by default.
 */
package com.selradex.vgo.configuration;

import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.combobox.GoSdkChooserCombo;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.ConfigurableUi;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.panel.ComponentPanelBuilder;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UI;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoSettingsUI implements ConfigurableUi<VgoProjectSettings>, Disposable {
  /**
   * The three controls are null before getComponent and after dispose, so every method that reads
   * them checks for null first.
   */
  @Nullable private JCheckBox myEnableIntegrationCheckBox;
  @Nullable private VgoEnvironmentVariablesField myEnvironmentField;
  @Nullable private JBCheckBox myVendoringCheckBox;
  private final Project myProject;
  /**
   * When true, the panel gets a fixed preferred size so it lays out properly inside a dialog.
   */
  private final boolean myDialogMode;

  public VgoSettingsUI(@NotNull Project project, boolean dialogMode) {
    myProject = project;
    myDialogMode = dialogMode;
  }

  @Override
  public void reset(@NotNull VgoProjectSettings settings) {
    if (myEnableIntegrationCheckBox == null || myEnvironmentField == null || myVendoringCheckBox == null) return;
    myEnableIntegrationCheckBox.setSelected(settings.isIntegrationEnabled());
    myEnvironmentField.setEnvs(settings.getRawEnvironment());
    myVendoringCheckBox.setSelected(settings.isAutoVendoringMode());
  }

  @Override
  public boolean isModified(@NotNull VgoProjectSettings settings) {
    if (myEnableIntegrationCheckBox == null || myEnvironmentField == null || myVendoringCheckBox == null) return false;
    // Any single difference counts as a change; the environment is compared as whole maps with
    // equals.
    return myEnableIntegrationCheckBox.isSelected() != settings.isIntegrationEnabled()
           || !settings.getRawEnvironment().equals(myEnvironmentField.getEnvs())
           || settings.isAutoVendoringMode() != myVendoringCheckBox.isSelected();
  }

  @Override
  public void apply(@NotNull VgoProjectSettings settings) {
    if (myEnableIntegrationCheckBox == null || myEnvironmentField == null || myVendoringCheckBox == null) return;
    settings.setIntegrationEnabled(myEnableIntegrationCheckBox.isSelected());
    settings.setAutoVendoringMode(myVendoringCheckBox.isSelected());
    settings.setEnvironment(myEnvironmentField.getEnvs());
    // The same entries are also pushed into the shared history, so the values remain available as
    // suggestions beyond this project.
    VgoSettings.getInstance().addEnvironmentVars(myEnvironmentField.getEnvs());
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    // The dependent controls are created before the master checkbox, because creating it
    // immediately sets their enabled state.
    myEnvironmentField = createEnvironmentField();
    myVendoringCheckBox = createVendoringCheckbox(null, null, null);
    myEnableIntegrationCheckBox = createEnableVgoIntegrationCheckBox(this, myVendoringCheckBox, myEnvironmentField);

    JComponent commonSettingsPanel = FormBuilder.createFormBuilder()
      .addComponent(myEnableIntegrationCheckBox)
      .addComponent(withEmptyLeftBorder(
        UIUtil.getCheckBoxTextHorizontalOffset(myEnableIntegrationCheckBox),
        FormBuilder.createFormBuilder()
          .addComponent(decorateForUI(myEnvironmentField).createPanel())
          .addComponent(decorateForUI(myVendoringCheckBox).createPanel())
          .getPanel()))
      .getPanel();

    JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.add(commonSettingsPanel, BorderLayout.NORTH);
    if (myDialogMode) {
      // JBUI.size scales the 400 by 250 size for the current screen scale.
      mainPanel.setPreferredSize(JBUI.size(400, 250));
    }
    return mainPanel;
  }

  @NotNull
  private static JComponent withEmptyLeftBorder(int width, @NotNull JComponent component) {
    component.setBorder(JBUI.Borders.emptyLeft(width));
    return component;
  }

  @NotNull
  public static VgoEnvironmentVariablesField createEnvironmentField() {
    return new VgoEnvironmentVariablesField(false);
  }

  @NotNull
  public static ComponentPanelBuilder decorateForUI(@NotNull VgoEnvironmentVariablesField field) {
    // Wraps the field with its label and help comment; the overload taking a JComponent handles
    // the vendoring checkbox instead.
    return UI.PanelFactory.panel(field)
      .withLabel(GoBundle.message("go.settings.modules.environment.label"))
      .withComment(GoBundle.message("go.settings.modules.environment.context.help"));
  }

  @Override
  public void dispose() {
    myEnableIntegrationCheckBox = null;
    myEnvironmentField = null;
    myVendoringCheckBox = null;
  }

  /**
   * Starts from the stored integration flag, applies it to the dependents at once, and repeats
   * that on every toggle.
   */
  @NotNull
  private JCheckBox createEnableVgoIntegrationCheckBox(@NotNull Disposable parent,
                                                       @NotNull JBCheckBox vendoringCheckBox,
                                                       @NotNull Component... otherDependentComponents) {
    JCheckBox cb = new JCheckBox(GoBundle.message("go.settings.modules.enable.integration.checkbox"));
    cb.setSelected(VgoProjectSettings.getInstance(myProject).isIntegrationEnabled());
    setVendoringCheckBoxEnabled(vendoringCheckBox, cb.isSelected());
    for (Component dependentComponent : otherDependentComponents) {
      dependentComponent.setEnabled(cb.isSelected());
    }
    cb.addItemListener(e -> {
      boolean enabled = e.getStateChange() == ItemEvent.SELECTED;
      setVendoringCheckBoxEnabled(vendoringCheckBox, enabled);
      for (Component dependentComponent : otherDependentComponents) {
        dependentComponent.setEnabled(enabled);
      }
    });
    // Ties the checkbox's cleanup to the parent, which is this form, so it is disposed together
    // with the form.
    Disposer.register(parent, () -> UIUtil.dispose(cb));
    return cb;
  }

  /**
   * Vendoring is enabled only when integration is on and the project SDK is either invalid or
   * lacks default vendoring support: with integration on and a valid SDK that vendors by default,
   * it stays disabled.
   */
  private void setVendoringCheckBoxEnabled(@NotNull JBCheckBox vendoringCheckBox, boolean integrationEnabled) {
    GoSdk sdk = GoSdkService.getInstance(myProject).getSdk(null);
    vendoringCheckBox.setEnabled(integrationEnabled && (!sdk.isValid() || !sdk.supportsModulesWithVendorByDefault()));
  }

  /**
   * The checkbox starts selected. Given an SDK combo, it follows the currently chosen SDK;
   * otherwise it uses the project or module SDK, or GoSdk.NULL without a project.
   */
  @NotNull
  public static JBCheckBox createVendoringCheckbox(@Nullable GoSdkChooserCombo sdkCombo,
                                                   @Nullable Project project,
                                                   @Nullable Module module) {
    JBCheckBox vendoringByDefaultCheckbox = new JBCheckBox(GoBundle.message("go.settings.modules.vendoring.checkbox"), true);
    if (sdkCombo != null) {
      vendoringByDefaultCheckbox.setEnabled(!sdkCombo.getSdk().supportsModulesWithVendorByDefault());
      sdkCombo.addChangedListener(e -> vendoringByDefaultCheckbox.setEnabled(!sdkCombo.getSdk().supportsModulesWithVendorByDefault()));
    }
    else {
      GoSdk sdk = project != null ? GoSdkService.getInstance(project).getSdk(module) : GoSdk.NULL;
      // An SDK that is not valid leaves the checkbox enabled.
      if (sdk.isValid()) {
        vendoringByDefaultCheckbox.setEnabled(!sdk.supportsModulesWithVendorByDefault());
      }
    }
    return vendoringByDefaultCheckbox;
  }

  @NotNull
  public static ComponentPanelBuilder decorateForUI(@NotNull JComponent vendoringCheckbox) {
    // Adds a tooltip plus a link that opens the Go modules wiki section on vendoring in the
    // browser.
    return UI.PanelFactory.panel(vendoringCheckbox)
      .withTooltip(GoBundle.message("go.settings.modules.vendoring.checkbox.tooltip"))
      .withTooltipLink(
        GoBundle.message("go.settings.modules.vendoring.documentation.link.title"),
        () -> BrowserUtil.browse("https://github.com/golang/go/wiki/Modules#how-do-i-use-vendoring-with-modules-is-vendoring-going-away")
      );
  }
}
