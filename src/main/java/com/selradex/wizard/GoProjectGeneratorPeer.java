/*
 * Builds the shared part of the wizard form, a location row and a GOROOT row that holds an SDK
 * combo, and validates that combo. Either entry point creates the combo when one is needed, ties
 * it to the caller's parent disposable, and passes it to the subclass's abstract
 * createSettingsPanel to lay out. The stored location field supplies the combo with a project path
 * on demand, and the stored combo later gives the chosen SDK, change notifications and validation.
 */
package com.selradex.wizard;

import com.selradex.configuration.GoSdkSettingUI;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.combobox.GoBasedSdkChooserCombo;
import com.selradex.sdk.combobox.GoSdkChooserCombo;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.ui.panel.ComponentPanelBuilder;
import com.intellij.openapi.ui.panel.PanelGridBuilder;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.platform.GeneratorPeerImpl;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.util.ui.UI;

import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoProjectGeneratorPeer<T extends GoNewProjectSettings> extends GeneratorPeerImpl<T> implements
                                                                                                          ProjectGeneratorPeer<T> {
  @NonNls private static final String GOROOT = "GOROOT";
  @Nullable
  private LabeledComponent<TextFieldWithBrowseButton> myLocationComponent;
  /**
   * Null until createSdkChooserCombo runs; until then getSdkFromCombo falls back to GoSdk.NULL and
   * validate skips the SDK check.
   */
  private GoSdkChooserCombo mySdkCombo;

  @NotNull
  public JPanel createSettingsPanel(@NotNull Disposable parentDisposable,
                                    @Nullable LabeledComponent<TextFieldWithBrowseButton> locationComponent) {
    // Kept so getProjectPath reads the current location text each time the combo asks for it, not
    // just once.
    myLocationComponent = locationComponent;
    return createSettingsPanel(parentDisposable, locationComponent, createSdkChooserCombo(parentDisposable), null);
  }

  @NotNull
  protected abstract JPanel createSettingsPanel(@NotNull Disposable parentDisposable,
                                                @Nullable LabeledComponent<TextFieldWithBrowseButton> locationComponent,
                                                @Nullable GoSdkChooserCombo sdkCombo,
                                                @Nullable Project project);

  @NotNull
  public JPanel createModuleSettingsPanel(@NotNull Disposable parentDisposable, @Nullable Project project) {
    // The combo is left out only when a project is given and its SDK is already valid; with a null
    // project the user always gets a combo to pick from.
    GoSdkChooserCombo sdkCombo = project != null && GoSdkService.getInstance(project).getSdk(null).isValid()
                                 ? null
                                 : createSdkChooserCombo(parentDisposable);

    return createSettingsPanel(parentDisposable, null, sdkCombo, project);
  }

  @NotNull
  protected static PanelGridBuilder createGridPanel(@Nullable LabeledComponent<TextFieldWithBrowseButton> locationComponent,
                                                    @Nullable GoSdkChooserCombo sdkCombo) {
    PanelGridBuilder grid = UI.PanelFactory.grid();
    // Each row is added only when its component is present, so the grid can end up with zero, one
    // or two rows.
    if (locationComponent != null) grid = grid.add(decorateLocationForUI(locationComponent));
    if (sdkCombo != null) grid = grid.add(decorateForUI(sdkCombo));
    return grid;
  }

  @NotNull
  private static ComponentPanelBuilder decorateLocationForUI(@NotNull LabeledComponent<TextFieldWithBrowseButton> locationComponent) {
    // Normalizes the label to exactly one trailing colon: both "Location" and "Location:" become
    // "Location:".
    String label = StringUtil.trimEnd(locationComponent.getText(), ':') + ":";
    return UI.PanelFactory.panel(locationComponent.getComponent()).withLabel(label);
  }

  @NotNull
  private GoSdkChooserCombo createSdkChooserCombo(@NotNull Disposable parentDisposable) {
    // The path supplier reads the location field lazily, and the filter lambda accepts every SDK.
    mySdkCombo = new GoSdkChooserCombo(this::getProjectPath, (sdk) -> true, createValidator());
    // Registered with parentDisposable so the combo is disposed together with its parent.
    Disposer.register(parentDisposable, mySdkCombo);
    return mySdkCombo;
  }

  @NotNull
  private static ComponentPanelBuilder decorateForUI(@NotNull GoSdkChooserCombo sdkCombo) {
    return UI.PanelFactory.panel(sdkCombo).withLabel(GOROOT + ":");
  }

  @NotNull
  private GoBasedSdkChooserCombo.Validator<GoSdk> createValidator() {
    GoBasedSdkChooserCombo.Validator<GoSdk> validator = getSdkValidator();
    GoBasedSdkChooserCombo.Validator<GoSdk> wslValidator = GoSdkSettingUI.createWslSdkValidator(this::getProjectPath);
    return new GoBasedSdkChooserCombo.Validator<GoSdk>() {
      @Override
      public ValidationResult validate(@NotNull GoSdk sdk) {
        // The WSL check runs first and its failure is returned as is; only an SDK that passes it
        // reaches the subclass validator.
        ValidationResult wslResult = wslValidator.validate(sdk);
        return !wslResult.isOk() ? wslResult : validator.validate(sdk);
      }
    };
  }

  @Nullable
  private String getProjectPath() {
    TextFieldWithBrowseButton textField = myLocationComponent != null ? myLocationComponent.getComponent() : null;
    return textField != null ? textField.getText() : null;
  }

  protected GoBasedSdkChooserCombo.Validator<GoSdk> getSdkValidator() {
    // The default accepts any SDK; subclasses can override it to add their own check, which runs
    // after the WSL one.
    return (v) -> ValidationResult.OK;
  }

  protected GoSdk getSdkFromCombo() {
    // With no combo this returns GoSdk.NULL, which GoProjectGenerator treats as leaving the SDK
    // unchanged.
    return mySdkCombo != null ? mySdkCombo.getSdk() : GoSdk.NULL;
  }

  public void registerValidators(@NotNull Runnable checkValid) {
    // Expects the combo to exist, so call this only after a panel that created it; each SDK change
    // then re-runs checkValid.
    mySdkCombo.addChangedListener((item) -> checkValid.run());
  }

  @Nullable
  @Override
  public ValidationInfo validate() {
    if (mySdkCombo != null) {
      GoBasedSdkChooserCombo.Validator<GoSdk> validator = mySdkCombo.getValidator();
      ValidationResult result = validator.validate(mySdkCombo.getSdk());
      // A failing SDK result becomes the error, and the base class validation runs only when the
      // SDK check passes or there is no combo.
      if (!result.isOk()) return new ValidationInfo(result.getErrorMessage());
    }
    return super.validate();
  }
}
