/*
 * Builds a Swing form for the debugger's data-view settings and keeps it in step with a
 * DlvSettings object through the ConfigurableUi cycle. reset copies the settings into the
 * controls, isModified compares the controls with the settings, and apply writes the controls
 * back. The integer-format combo box lists the names of the renderers that are selectable in the
 * UI. apply notifies DlvSettings of a change only when the form actually differed from the
 * settings.
 */
package com.selradex.dlv;

import com.selradex.i18n.GoBundle;
import com.intellij.openapi.options.ConfigurableUi;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.UI;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class DlvDataViewsSettingsUi implements ConfigurableUi<DlvSettings> {
  private final JPanel myPanel;
  private final CollectionComboBoxModel<@Nls String> myIntegerFormatNames;
  private final JCheckBox myShowTypes;
  private final JCheckBox myShowPointerAddresses;

  public DlvDataViewsSettingsUi() {
    // The names are sorted, so the combo box shows them in alphabetical order whatever order the
    // renderer list has.
    final List<String> formatNames = DlvValueRenderers.getRenderersSelectableInUi().stream()
            .map(it -> it.getName())
            .sorted()
            .collect(Collectors.toList());
    myIntegerFormatNames = new CollectionComboBoxModel<>(formatNames);
    myShowTypes = new JCheckBox(GoBundle.message("go.settings.debugger.show.types"));
    myShowPointerAddresses = new JCheckBox(GoBundle.message("go.settings.debugger.show.pointer.addresses"));

    myPanel = UI.PanelFactory.grid()
            .add(
                    UI.PanelFactory.panel(
                            FormBuilder.createFormBuilder()
                                    .addLabeledComponent(GoBundle.message("go.settings.debugger.default.integer.format.label"), new ComboBox<>(myIntegerFormatNames, 250))
                                    .addComponent(myShowTypes)
                                    .addComponent(myShowPointerAddresses)
                                    .getPanel()
                    )
            )
            .createPanel();
  }

  @Override
  public void reset(@NotNull DlvSettings settings) {
    // Each control is set from its matching field, so reopening the form shows the stored values
    // rather than earlier unsaved edits.
    myIntegerFormatNames.setSelectedItem(settings.integerFormat);
    myShowTypes.setSelected(settings.showTypes);
    myShowPointerAddresses.setSelected(settings.showPointerAddresses);
  }

  @Override
  public boolean isModified(@NotNull DlvSettings settings) {
    // The format is compared by string equality with the selected name, and a difference in any
    // one of the three values marks the form as modified.
    return !settings.integerFormat.equals(myIntegerFormatNames.getSelected())
        || settings.showTypes != myShowTypes.isSelected()
        || settings.showPointerAddresses != myShowPointerAddresses.isSelected();
  }

  @Override
  public void apply(@NotNull DlvSettings settings) {
    // The check must run before the fields are overwritten. After the assignments below,
    // isModified would always be false and the change notification would never fire.
    boolean modified = isModified(settings);
    settings.integerFormat = myIntegerFormatNames.getSelected();
    settings.showTypes = myShowTypes.isSelected();
    settings.showPointerAddresses = myShowPointerAddresses.isSelected();
    if (modified) {
      // This fires only on a real difference, so applying an unchanged form triggers no data-view
      // refresh.
      DlvSettings.onDataViewsSettingsChanged();
    }
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    return myPanel;
  }
}
