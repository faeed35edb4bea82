// Stand-in for the host: the dialog that asks what usages to find (the options of a find usages search).
package com.intellij.find.findUsages;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.StateRestoringCheckBox;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractFindUsagesDialog extends DialogWrapper {
  protected final @NotNull FindUsagesOptions myFindUsagesOptions;

  protected AbstractFindUsagesDialog(@NotNull Project project, @NotNull FindUsagesOptions findUsagesOptions) {
    super(project, true);
    myFindUsagesOptions = findUsagesOptions;
  }

  /** Copies the choices of the dialog into the options. */
  public void calcFindUsagesOptions(FindUsagesOptions options) {
  }

  /** The panel with the choices of what to find. */
  protected @Nullable JPanel createFindWhatPanel() {
    return null;
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    JPanel findWhat = createFindWhatPanel();
    if (findWhat != null) panel.add(findWhat);
    return panel;
  }

  /** Whether the dialog may close with OK: here always. */
  protected boolean shouldDoOkAction() {
    return true;
  }

  @Override
  protected void doOKAction() {
    if (!shouldDoOkAction()) return;
    calcFindUsagesOptions(myFindUsagesOptions);
    super.doOKAction();
  }

  protected static @NotNull StateRestoringCheckBox addCheckboxToPanel(@NotNull String name, boolean toSelect, @NotNull JPanel panel,
                                                                      boolean toUpdate) {
    StateRestoringCheckBox checkBox = new StateRestoringCheckBox(name, toSelect);
    panel.add(checkBox);
    return checkBox;
  }

  protected static boolean isToChange(@Nullable JCheckBox checkBox) {
    return checkBox != null && checkBox.getParent() != null;
  }

  protected static boolean isSelected(@Nullable JCheckBox checkBox) {
    return checkBox != null && checkBox.getParent() != null && checkBox.isSelected();
  }
}
