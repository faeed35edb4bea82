/*
 * Builds the Swing form for dep integration, an enable checkbox above an executable path field,
 * and copies values between that form and the project settings. getComponent must run before
 * reset, isModified or apply do anything. Until it creates the two widgets, and again after
 * dispose clears them, those methods return early or report no change. An item listener enables
 * the path field only while the checkbox is ticked. On apply, the chosen path also goes to
 * GoDepSettings, whose getInstance takes no project.
 */
package com.selradex.dep.configuration;

import com.selradex.dep.GoDepModuleBuilder;
import com.selradex.dep.GoDepProjectSettings;
import com.selradex.dep.GoDepSettings;
import com.selradex.i18n.GoBundle;
import com.selradex.ui.GoExecutablePathField;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.options.ConfigurableUi;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.EmptyConsumer;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoDepSettingsUI implements ConfigurableUi<GoDepProjectSettings>, Disposable {
  /**
   * Both widgets are null before getComponent and after dispose, and every method that reads them
   * checks for that first.
   */
  @Nullable
  private JCheckBox myEnableIntegrationCheckBox;
  @Nullable
  private GoExecutablePathField myExecutablePathField;
  private final Project myProject;
  private final boolean myDialogMode;

  public GoDepSettingsUI(@NotNull Project project, boolean dialogMode) {
    myProject = project;
    myDialogMode = dialogMode;
  }

  @Override
  public void reset(@NotNull GoDepProjectSettings settings) {
    if (myEnableIntegrationCheckBox == null || myExecutablePathField == null) {
      return;
    }
    myEnableIntegrationCheckBox.setSelected(settings.isIntegrationEnabled());
    myExecutablePathField.setPath(settings.getExecutablePath());
  }

  @Override
  public boolean isModified(@NotNull GoDepProjectSettings settings) {
    // Paths are compared with FileUtil.comparePaths rather than plain string equality, so the
    // comparison follows the file system's path rules. Without widgets, the page never reports a
    // change.
    return myEnableIntegrationCheckBox != null
           && myExecutablePathField != null
           && (myEnableIntegrationCheckBox.isSelected() != settings.isIntegrationEnabled()
               || FileUtil.comparePaths(myExecutablePathField.getPath(), settings.getExecutablePath()) != 0);
  }

  @Override
  public void apply(@NotNull GoDepProjectSettings settings) {
    if (myEnableIntegrationCheckBox == null || myExecutablePathField == null) {
      return;
    }
    settings.setIntegrationEnabled(myEnableIntegrationCheckBox.isSelected());
    settings.setExecutablePath(myExecutablePathField.getPath());
    // The path is written a second time, to the GoDepSettings instance, after the project settings
    // have been updated.
    GoDepSettings.getInstance().addExecutablePath(myExecutablePathField.getPath());
  }

  @NotNull
  public JComponent getComponent() {
    // The initial state comes from the stored project settings, not from a later reset call. The
    // field's enabled state is set by hand because the later setSelected fires the item listener
    // only when the selection actually changes.
    boolean enabled = GoDepProjectSettings.getInstance(myProject).isIntegrationEnabled();
    // This UI is passed as the parent Disposable, and EmptyConsumer is passed as the callback, so
    // no extra reaction to path changes is attached here.
    myExecutablePathField = GoDepModuleBuilder.createDepPathTextField(myProject, this, EmptyConsumer.getInstance());
    myExecutablePathField.setEnabled(enabled);

    myEnableIntegrationCheckBox = createEnableDepIntegrationCheckBox(this, myExecutablePathField);
    myEnableIntegrationCheckBox.setSelected(enabled);

    JPanel formPanel = FormBuilder.createFormBuilder()
      .addComponent(myEnableIntegrationCheckBox)
      .addComponent(GoExecutablePathField.decorateForUI(myExecutablePathField).createPanel())
      .getPanel();
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(formPanel, BorderLayout.NORTH);
    // Only in dialog mode does the panel request a preferred width of 400 scaled pixels.
    if (myDialogMode) {
      panel.setPreferredSize(JBUI.size(400, -1));
    }
    return panel;
  }

  @Override
  public void dispose() {
    // Dropping the references makes reset, isModified and apply do nothing until getComponent
    // builds new widgets.
    myEnableIntegrationCheckBox = null;
    myExecutablePathField = null;
  }

  @NotNull
  private static JCheckBox createEnableDepIntegrationCheckBox(@NotNull Disposable parent, @NotNull GoExecutablePathField field) {
    JCheckBox checkBox = new JCheckBox(GoBundle.message("go.dep.enable.integration.checkbox"));
    // The lambda captures the field passed in, so it still acts on that instance after dispose has
    // cleared the UI's own reference.
    checkBox.addItemListener(event -> field.setEnabled(event.getStateChange() == ItemEvent.SELECTED));
    // The checkbox is disposed together with the parent Disposable, which here is the settings UI.
    Disposer.register(parent, () -> UIUtil.dispose(checkBox));
    return checkBox;
  }
}
