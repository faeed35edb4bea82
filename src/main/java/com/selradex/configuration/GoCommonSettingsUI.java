/*
 * Builds the settings form for Go code-insight options and moves values between its controls and
 * the GoCommonSettings wrapper. The constructor lays out six checkboxes and four three-way radio
 * groups once. After that, reset copies stored values into the controls, isModified compares the
 * controls with those values, and apply writes the controls back through the matching setters.
 * Each radio group stands for one ThreeState value, and the two static helpers translate it using
 * a fixed button index order. All stored values are reached through
 * settings.codeInsightSettings(), so the panel and its controls are the form's only state.
 */
package com.selradex.configuration;

import com.selradex.i18n.GoBundle;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.options.ConfigurableUi;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBRadioButton;
import com.intellij.util.ThreeState;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.UI;

import java.awt.BorderLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

class GoCommonSettingsUI implements ConfigurableUi<GoCommonSettings> {
  /**
   * Root component returned by getComponent; it is built once in the constructor and reused on
   * every call.
   */
  private final JPanel myPanel;
  private final JBCheckBox myIndentOnEnterInRawStringCheckBox = new JBCheckBox(GoBundle.message("go.settings.common.indent.on.enter.in.raw.strings.checkbox"));
  private final JBCheckBox mySuggestParameterNamesCheckBox = new JBCheckBox(GoBundle.message("go.settings.common.suggest.parameter.names.checkbox"));
  private final JBCheckBox myShowAutoImportInAutoPopupCheckBox = new JBCheckBox(GoBundle.message("go.settings.common.show.auto.import.in.completion.popup.checkbox"));
  private final JBCheckBox myShowDocumentationInParameterInfoCheckBox = new JBCheckBox(GoBundle.message("go.settings.common.show.documentation.in.parameter.info.checkbox"));
  private final JBCheckBox myGoPackageFromClipboardCheckBox = new JBCheckBox(GoBundle.message("go.settings.common.detect.go.packages.from.clipboard.checkbox"));
  /**
   * Unlike the other checkboxes, this one is not added to the form directly; the constructor wraps
   * it in a panel with a tooltip.
   */
  private final JBCheckBox myEnableTypeParametersSupportCheckBox = new JBCheckBox(GoBundle.message("go.settings.common.enable.experimental.support.for.type.parameters"));
  /**
   * Each of the four group arrays holds exactly three buttons, and their indexes map to ThreeState
   * values in setRadioButtonGroupValue and getRadioButtonGroupValue; reordering the entries
   * changes which stored value each label stands for.
   */
  private final JRadioButton[] myOnDirectoryRenameRadioButtonGroup = new JRadioButton[]{
    new JBRadioButton(GoBundle.message("go.settings.common.confirmation.show.options.option")),
    new JBRadioButton(GoBundle.message("go.settings.common.directory.rename.rename.package.option")),
    new JBRadioButton(GoBundle.message("go.settings.common.directory.rename.do.not.rename.package.option"))};
  private final JRadioButton[] myOnPackageRenameRadioButtonGroup = new JRadioButton[]{
    new JBRadioButton(GoBundle.message("go.settings.common.confirmation.show.options.option")),
    new JBRadioButton(GoBundle.message("go.settings.common.package.rename.rename.directory.option")),
    new JBRadioButton(GoBundle.message("go.settings.common.package.rename.do.not.rename.directory.option"))};
  private final JRadioButton[] myOnFileRenameRadioButtonGroup = new JRadioButton[]{
    new JBRadioButton(GoBundle.message("go.settings.common.confirmation.show.options.option")),
    new JBRadioButton(GoBundle.message("go.settings.common.test.rename.corresponding.file.option")),
    new JBRadioButton(GoBundle.message("go.settings.common.test.do.not.rename.corresponding.file.option"))};
  private final JRadioButton[] myOnJsonPasteRadioButtonGroup = new JRadioButton[]{
    new JBRadioButton(GoBundle.message("go.settings.common.confirmation.show.options.option")),
    new JBRadioButton(GoBundle.message("go.settings.common.convert.json.on.paste.convert.option")),
    new JBRadioButton(GoBundle.message("go.settings.common.convert.json.on.paste.insert.as.is.option"))};

  GoCommonSettingsUI() {
    myPanel = new JPanel(new BorderLayout());
    // Only this checkbox is wrapped in a panel, so it can carry a tooltip with a clickable link
    // that opens an external page through BrowserUtil.browse.
    JPanel enableTypeParametersSupportPanel = UI.PanelFactory.panel(myEnableTypeParametersSupportCheckBox)
      .withTooltip(GoBundle.message("go.settings.common.enable.experimental.support.for.type.parameters.tooltip"))
      .withTooltipLink(GoBundle.message("go.settings.common.enable.experimental.support.for.type.parameters.link.title"), () -> BrowserUtil.browse(
                         "https://go.googlesource.com/proposal/+/refs/heads/master/design/go2draft-type-parameters.md"))
      .createPanel();
    // The checkboxes go in first, one per row and in this order; the calls that follow append the
    // radio groups below them.
    FormBuilder builder = FormBuilder.createFormBuilder()
      .addComponent(mySuggestParameterNamesCheckBox)
      .addComponent(myShowAutoImportInAutoPopupCheckBox)
      .addComponent(myIndentOnEnterInRawStringCheckBox)
      .addComponent(myShowDocumentationInParameterInfoCheckBox)
      .addComponent(myGoPackageFromClipboardCheckBox)
      .addComponent(enableTypeParametersSupportPanel);

    // Each call adds a title and three buttons using the builder's current gap and indent, so
    // these calls must come after the checkboxes and before getPanel, which turns the accumulated
    // rows into a panel.
    addRadioButtonGroup(builder, GoBundle.message("go.settings.common.directory.rename.option"), myOnDirectoryRenameRadioButtonGroup);
    addRadioButtonGroup(builder, GoBundle.message("go.settings.common.package.rename.option"), myOnPackageRenameRadioButtonGroup);
    addRadioButtonGroup(builder, GoBundle.message("go.settings.common.test.rename.option"), myOnFileRenameRadioButtonGroup);
    addRadioButtonGroup(builder, GoBundle.message("go.settings.common.convert.json.on.paste.option"), myOnJsonPasteRadioButtonGroup);
    // NORTH makes BorderLayout give the form its preferred height at the top, instead of
    // stretching its rows to fill a taller window.
    myPanel.add(builder.getPanel(), BorderLayout.NORTH);
  }

  /**
   * Appends a titled radio group: a gap of 12 above the title, a gap of 4 for the rows after it,
   * and the buttons indented by 10.
   */
  private static void addRadioButtonGroup(@NotNull FormBuilder builder, @NotNull @Nls String title, JRadioButton @NotNull [] group) {
    builder.setVerticalGap(12)
      .addComponent(new JBLabel(title))
      .setVerticalGap(4)
      .setFormLeftIndent(10);
    // A fresh ButtonGroup per call is set on every button model in this group. This makes
    // selection exclusive only within the group, so picking an option in one group never clears
    // another group.
    ButtonGroup buttonGroup = new ButtonGroup();
    for (JRadioButton radioButton : group) {
      radioButton.getModel().setGroup(buttonGroup);
      builder.addComponent(radioButton);
    }
    // The title label was added before the indent was set, so restoring it to 0 keeps the next
    // group's title, or anything added later, at the left edge.
    builder.setFormLeftIndent(0);
  }

  /**
   * Copies every stored value into its control. Radio groups are set through
   * setRadioButtonGroupValue, which selects index 1 for YES, 2 for NO and 0 for UNSURE; selecting
   * a button deselects the rest of its group.
   */
  @Override
  public void reset(@NotNull GoCommonSettings settings) {
    mySuggestParameterNamesCheckBox.setSelected(settings.codeInsightSettings().isSuggestParametersNames());
    myShowAutoImportInAutoPopupCheckBox.setSelected(settings.codeInsightSettings().isShowAutoImportVariantsInAutoPopup());
    myIndentOnEnterInRawStringCheckBox.setSelected(settings.codeInsightSettings().isIndentOnEnterInRawStrings());
    myShowDocumentationInParameterInfoCheckBox.setSelected(settings.codeInsightSettings().isShowDocumentationInParameterPopup());
    myGoPackageFromClipboardCheckBox.setSelected(settings.codeInsightSettings().isDetectGoPackageFromClipboard());
    myEnableTypeParametersSupportCheckBox.setSelected(settings.codeInsightSettings().isEnableTypeParametersSupport());

    setRadioButtonGroupValue(myOnDirectoryRenameRadioButtonGroup, settings.codeInsightSettings().getRenamePackageOnDirectoryRenaming());
    setRadioButtonGroupValue(myOnPackageRenameRadioButtonGroup, settings.codeInsightSettings().getRenameDirectoryOnPackageRenaming());
    setRadioButtonGroupValue(myOnFileRenameRadioButtonGroup, settings.codeInsightSettings().getRenameCorrespondingTestOrProductionFile());
    setRadioButtonGroupValue(myOnJsonPasteRadioButtonGroup, settings.codeInsightSettings().getConvertJsonOnPaste());
  }

  /**
   * Returns true as soon as any control differs from its stored value, checking the same ten
   * values that reset and apply handle. A value added to only one of these three methods would go
   * unshown, unnoticed or unsaved. Radio values are compared with !=, which is exact for enum
   * constants.
   */
  @Override
  public boolean isModified(@NotNull GoCommonSettings settings) {
    return mySuggestParameterNamesCheckBox.isSelected() != settings.codeInsightSettings().isSuggestParametersNames() ||
           myShowAutoImportInAutoPopupCheckBox.isSelected() != settings.codeInsightSettings().isShowAutoImportVariantsInAutoPopup() ||
           myIndentOnEnterInRawStringCheckBox.isSelected() != settings.codeInsightSettings().isIndentOnEnterInRawStrings() ||
           myShowDocumentationInParameterInfoCheckBox.isSelected() != settings.codeInsightSettings().isShowDocumentationInParameterPopup() ||
           myGoPackageFromClipboardCheckBox.isSelected() != settings.codeInsightSettings().isDetectGoPackageFromClipboard() ||
           myEnableTypeParametersSupportCheckBox.isSelected() != settings.codeInsightSettings().isEnableTypeParametersSupport() ||
           getRadioButtonGroupValue(myOnDirectoryRenameRadioButtonGroup) != settings.codeInsightSettings().getRenamePackageOnDirectoryRenaming() ||
           getRadioButtonGroupValue(myOnPackageRenameRadioButtonGroup) != settings.codeInsightSettings().getRenameDirectoryOnPackageRenaming() ||
           getRadioButtonGroupValue(myOnFileRenameRadioButtonGroup) != settings.codeInsightSettings().getRenameCorrespondingTestOrProductionFile() ||
           getRadioButtonGroupValue(myOnJsonPasteRadioButtonGroup) != settings.codeInsightSettings().getConvertJsonOnPaste();
  }

  /**
   * Writes each control's current state back into the shared GoCodeInsightSettings. A radio group
   * with nothing selected is saved as UNSURE, because that is what getRadioButtonGroupValue
   * returns in that case.
   */
  @Override
  public void apply(@NotNull GoCommonSettings settings) {
    settings.codeInsightSettings().setSuggestParametersNames(mySuggestParameterNamesCheckBox.isSelected());
    settings.codeInsightSettings().setShowAutoImportVariantsInAutoPopup(myShowAutoImportInAutoPopupCheckBox.isSelected());
    settings.codeInsightSettings().setIndentOnEnterInRawStrings(myIndentOnEnterInRawStringCheckBox.isSelected());
    settings.codeInsightSettings().setShowDocumentationInParameterPopup(myShowDocumentationInParameterInfoCheckBox.isSelected());
    settings.codeInsightSettings().setDetectGoPackageFromClipboard(myGoPackageFromClipboardCheckBox.isSelected());
    settings.codeInsightSettings().setEnableTypeParametersSupport(myEnableTypeParametersSupportCheckBox.isSelected());
    settings.codeInsightSettings().setRenamePackageOnDirectoryRenaming(getRadioButtonGroupValue(myOnDirectoryRenameRadioButtonGroup));
    settings.codeInsightSettings().setRenameDirectoryOnPackageRenaming(getRadioButtonGroupValue(myOnPackageRenameRadioButtonGroup));
    settings.codeInsightSettings().setRenameCorrespondingTestOrProductionFile(getRadioButtonGroupValue(myOnFileRenameRadioButtonGroup));
    settings.codeInsightSettings().setConvertJsonOnPaste(getRadioButtonGroupValue(myOnJsonPasteRadioButtonGroup));
  }

  /**
   * Returns the same panel on every call; it is never rebuilt.
   */
  @NotNull
  public JComponent getComponent() {
    return myPanel;
  }

  // Button order in each group: 0 = show options, 1 = yes, 2 = no
  private static void setRadioButtonGroupValue(JRadioButton @NotNull [] group, ThreeState value) {
    // value must not be null, since switching on a null enum throws NullPointerException. Example:
    // YES selects group[1], and the shared ButtonGroup then clears a previously selected group[0].
    switch (value) {
      case YES:
        group[1].setSelected(true);
        break;
      case NO:
        group[2].setSelected(true);
        break;
      case UNSURE:
        group[0].setSelected(true);
    }
  }

  /**
   * Reads the selection in index order and maps it back to ThreeState. Because index 0 is checked
   * first, a selected show-options button yields UNSURE without looking at the others.
   */
  private static ThreeState getRadioButtonGroupValue(JRadioButton @NotNull [] group) {
    // Checked only when assertions are enabled. Without it, a two-button array with nothing
    // selected would throw ArrayIndexOutOfBoundsException at group[2].
    assert group.length == 3;
    if (group[0].isSelected()) {
      return ThreeState.UNSURE;
    }
    if (group[1].isSelected()) {
      return ThreeState.YES;
    }
    if (group[2].isSelected()) {
      return ThreeState.NO;
    }
    // Reached when no button is selected, for example before reset has run. An untouched group
    // then reads the same as the show-options choice.
    return ThreeState.UNSURE;
  }
}
