/*
 * Builds the GOROOT settings form: an SDK chooser combo and, when the project has more than one
 * module, a checkbox list that switches Go support per module. getComponent creates the combo and
 * the list, so until it runs both fields are null and reset, isModified and apply skip them. Both
 * reset and the combo's change listener keep the module list disabled while no SDK (GoSdk.NULL) is
 * chosen. The combo is registered as a child disposable of this form, and dispose clears both
 * fields.
 */
package com.selradex.configuration;

import com.selradex.execution.GoWslUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.project.GoModuleSettings;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.combobox.GoBasedSdkChooserCombo;
import com.selradex.sdk.combobox.GoSdkChooserCombo;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.options.ConfigurableUi;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.CheckBoxList;
import com.intellij.ui.ListSpeedSearch;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ui.EmptyIcon;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoSdkSettingUI implements ConfigurableUi<GoSdkService>, Disposable {
  @NotNull
  private final Project myProject;
  private final boolean myDialogMode;
  @Nullable private GoSdkChooserCombo mySdkCombo;
  @Nullable private CheckBoxList<Module> myModulesList;

  GoSdkSettingUI(@NotNull Project project, boolean dialogMode) {
    myProject = project;
    myDialogMode = dialogMode;
  }

  @Override
  public void reset(@NotNull GoSdkService sdkService) {
    if (mySdkCombo != null) {
      // Selects the project-level SDK (getSdk(null)) by its home URL; in dialog mode, if nothing
      // ends up chosen, the first non-null SDK is selected instead.
      mySdkCombo.selectSdkByUrl(sdkService.getSdk(null).getHomeUrl());
      if (myDialogMode && mySdkCombo.getSdk() == GoSdk.NULL) {
        mySdkCombo.selectFirstNotNullSdk();
      }
    }
    if (myModulesList != null) {
      myModulesList.clear();
      // Rebuilds the list from scratch, sorted by module name, checking each box when Go support
      // is already enabled for that module.
      for (Module module : StreamEx.of(ModuleManager.getInstance(myProject).getModules()).sortedBy(Module::getName)) {
        myModulesList.addItem(module, module.getName(), GoModuleSettings.getInstance(module).isGoSupportEnabled());
      }
      // A null combo is treated as having an SDK, so the list stays enabled.
      myModulesList.setEnabled(mySdkCombo == null || mySdkCombo.getSdk() != GoSdk.NULL);
    }
  }

  @Override
  public boolean isModified(@NotNull GoSdkService sdkService) {
    if (mySdkCombo != null) {
      // Home URLs are compared rather than SDK objects, so another SDK instance with the same home
      // counts as unchanged.
      String currentUrl = sdkService.getSdk(null).getHomeUrl();
      String url = mySdkCombo.getSdk().getHomeUrl();
      if (!currentUrl.equals(url)) {
        return true;
      }
    }
    // A module whose checkbox differs from its stored Go support flag counts as a change.
    if (myModulesList != null && ModuleManager.getInstance(myProject).getModules().length > 1) {
      for (Module module : ModuleManager.getInstance(myProject).getModules()) {
        if (myModulesList.isItemSelected(module) != GoModuleSettings.getInstance(module).isGoSupportEnabled()) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public void apply(@NotNull GoSdkService sdkService) {
    if (mySdkCombo != null) {
      // Writes through GoSdkService.getInstance(myProject) rather than the parameter;
      // GoSdkConfigurable.getSettings returns that same lookup.
      GoSdkService.getInstance(myProject).setSdk(mySdkCombo.getSdk());
    }
    if (myModulesList != null) {
      // Walks the list's own items by index and skips null entries, so only modules shown in the
      // list are updated.
      for (int i = 0; i < myModulesList.getItemsCount(); i++) {
        Module module = myModulesList.getItemAt(i);
        if (module != null) {
          GoModuleSettings.getInstance(module).setGoSupportEnabled(myModulesList.isItemSelected(i));
        }
      }
    }
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    // One validator is used both as the combo's filter (via isOk) and as its validator, and each
    // reads the project base path only when called.
    GoBasedSdkChooserCombo.Validator<GoSdk> wslValidator = createWslSdkValidator(myProject::getBasePath);
    mySdkCombo = new GoSdkChooserCombo(myProject::getBasePath, sdk -> wslValidator.validate(sdk).isOk(), wslValidator,
                                       GoSdkService.getInstance(myProject).getSdk(null));
    if (myDialogMode) {
      mySdkCombo.showComboBox();
    }
    Disposer.register(this, mySdkCombo);
    // Keeps the module list's enabled state in step with whether an SDK is chosen; the null checks
    // cover events arriving after dispose has cleared the fields.
    mySdkCombo.addChangedListener(e -> {
      if (myModulesList != null) {
        myModulesList.setEnabled(mySdkCombo == null || mySdkCombo.getSdk() != GoSdk.NULL);
      }
    });

    FormBuilder builder = FormBuilder.createFormBuilder()
      .setVertical(true)
      .setVerticalGap(1)
      .addComponent(mySdkCombo);
    JComponent modulesPanel = createModulesPanel();
    if (modulesPanel != null) {
      // Added only when createModulesPanel built a list; 12 is the top inset given to the label.
      builder.addLabeledComponent(GoBundle.message("go.settings.sdk.enable.integration.label"), modulesPanel, 12);
    }
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(builder.getPanel(), BorderLayout.NORTH);
    if (myDialogMode) {
      // Dialog mode sets a preferred width of 400 scaled by JBUI.
      panel.setPreferredSize(JBUI.size(400, -1));
    }
    return panel;
  }

  private JComponent createModulesPanel() {
    if (ModuleManager.getInstance(myProject).getModules().length > 1) {
      // The list exists only for more than one module; otherwise myModulesList stays null and no
      // panel is returned.
      myModulesList = new CheckBoxList<Module>() {
        @Override
        protected JComponent adjustRendering(JComponent rootComponent, JCheckBox checkBox, int index, boolean selected, boolean hasFocus) {
          // The checkbox text is cleared and the module name is drawn beside it as a label with
          // the module type's icon, or a blank 16-pixel icon when there is none.
          checkBox.setText("");
          Module module = getItemAt(index);
          Icon icon = module != null ? ModuleType.get(module).getIcon() : null;
          String text = module != null ? module.getName() : "";
          // The module name stored as the checkbox's component name is what the speed search below
          // matches on.
          checkBox.setName(text);
          JLabel label = new JLabel(text, ObjectUtils.notNull(icon, EmptyIcon.ICON_16), SwingConstants.LEFT);
          label.setOpaque(true);
          label.setBackground(checkBox.getBackground());
          label.setForeground(checkBox.getForeground());
          JPanel panel = new JPanel(new BorderLayout());
          panel.setBorder(BorderFactory.createEmptyBorder());
          panel.add(checkBox, BorderLayout.BEFORE_LINE_BEGINS);
          panel.add(label, BorderLayout.CENTER);
          panel.setBackground(checkBox.getBackground());
          return panel;
        }
      };
      myModulesList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      // Speed search casts each item to Component and matches on its name, relying on the name set
      // during rendering.
      new ListSpeedSearch(myModulesList, item -> ((Component)item).getName());
      return new JBScrollPane(myModulesList);
    }
    return null;
  }

  @Nullable
  @Override
  public JComponent getPreferredFocusedComponent() {
    return mySdkCombo;
  }

  @Override
  public void dispose() {
    mySdkCombo = null;
    myModulesList = null;
  }

  @NotNull
  public static GoBasedSdkChooserCombo.Validator<GoSdk> createWslSdkValidator(@NotNull Supplier<String> projectPath) {
    return sdk -> {
      String error = GoWslUtil.getWslValidationError(sdk, projectPath.get());
      return error != null ? new ValidationResult(error) : ValidationResult.OK;
    };
  }
}
