/*
 * Swing form for three of the debugger settings: stack depth, goroutine limit and rebuilding
 * transitive packages. The platform calls reset to copy settings into the controls, isModified to
 * compare them and apply to write them back. integerFormat, showTypes and showPointerAddresses are
 * not touched here.
 */
package com.selradex.dlv;

import com.selradex.i18n.GoBundle;
import com.intellij.openapi.options.ConfigurableUi;
import com.intellij.openapi.util.Comparing;
import com.intellij.ui.components.fields.IntegerField;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.UI;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class DlvSettingsUi implements ConfigurableUi<DlvSettings> {
  private final JPanel myPanel;
  /**
   * Both numeric fields accept values from 1 up to Integer.MAX_VALUE, so zero and negative numbers
   * are not valid input.
   */
  private final IntegerField myStackDepthField = new IntegerField(GoBundle.message("go.settings.debugger.stack.depth.name"), 1, Integer.MAX_VALUE);
  private final IntegerField myGoroutinesLimitField;
  private final JCheckBox myRebuildTransitivePackages;

  public DlvSettingsUi() {
    myStackDepthField.setColumns(6);
    myGoroutinesLimitField = new IntegerField(GoBundle.message("go.settings.debugger.goroutines.limit.name"), 1, Integer.MAX_VALUE);
    myGoroutinesLimitField.setColumns(6);
    myRebuildTransitivePackages = new JCheckBox(GoBundle.message("go.settings.debugger.rebuild.transitive.packages.checkbox"));
    JPanel panel = FormBuilder.createFormBuilder()
      .addLabeledComponent(GoBundle.message("go.settings.debugger.stack.depth.name") + ":", myStackDepthField)
      .addLabeledComponent(GoBundle.message("go.settings.debugger.goroutines.limit.name") + ":", myGoroutinesLimitField)
      .addComponent(UI.PanelFactory.panel(myRebuildTransitivePackages).withComment(GoBundle.message("go.settings.debugger.rebuild.transitive.packages.description")).createPanel())
      .getPanel();
    // Placing the form at NORTH of a BorderLayout keeps it at its preferred height at the top
    // instead of stretching to fill the page.
    myPanel = new JPanel(new BorderLayout());
    myPanel.add(panel, BorderLayout.NORTH);
  }

  @Override
  public void reset(@NotNull DlvSettings settings) {
    myRebuildTransitivePackages.setSelected(settings.rebuildTransitivePackages);
    myStackDepthField.setValue(settings.stacktraceDepth);
    myGoroutinesLimitField.setValue(settings.goroutinesLimit);
  }

  @Override
  public boolean isModified(@NotNull DlvSettings settings) {
    // A difference in any one of the three controls marks the page modified; the other settings
    // fields are not compared.
    return myRebuildTransitivePackages.isSelected() != settings.rebuildTransitivePackages ||
           !Comparing.equal(myStackDepthField.getValue(), settings.stacktraceDepth) ||
           !Comparing.equal(myGoroutinesLimitField.getValue(), settings.goroutinesLimit);
  }

  @Override
  public void apply(@NotNull DlvSettings settings) {
    settings.rebuildTransitivePackages = myRebuildTransitivePackages.isSelected();
    // The values go straight into the given instance, which for this page is the shared object
    // returned by DlvSettings.getInstance.
    settings.stacktraceDepth = myStackDepthField.getValue();
    settings.goroutinesLimit = myGoroutinesLimitField.getValue();
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    return myPanel;
  }
}
