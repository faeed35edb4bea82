/*
 * A Swing form that mirrors a GoTestRunConfiguration in the same way as the application form.
 * resetEditorFrom fills the fields, and applyEditorTo writes trimmed values back. The framework is
 * chosen by name, and the environment string is converted by the application form's helpers.
 * createEditor places a label and a field on each row of a two-column grid.
 */
package com.selradex.execution.ui;

import com.selradex.execution.GoBuildingRunConfiguration;
import com.selradex.execution.GoRunUtil;
import com.selradex.execution.testing.GoTestFramework;
import com.selradex.execution.testing.GoTestRunConfiguration;
import com.intellij.openapi.options.SettingsEditor;

import javax.swing.*;
import java.awt.*;

import org.jetbrains.annotations.NotNull;

/**
 * The settings form of a Go test configuration: what to test, the framework and pattern, and how
 * to run (working directory, parameters, environment).
 */
public class GoTestRunConfigurationEditorForm extends SettingsEditor<GoTestRunConfiguration> {
  private final JComboBox<GoBuildingRunConfiguration.Kind> myKind = new JComboBox<>(GoBuildingRunConfiguration.Kind.values());
  /**
   * Holds the names of GoTestFramework.all() in that order, read once when the form is created.
   */
  private final JComboBox<String> myFramework = new JComboBox<>(GoTestFramework.all().stream().map(GoTestFramework::getName).toArray(String[]::new));
  private final JTextField myPackage = new JTextField();
  private final JTextField myFiles = new JTextField();
  private final JTextField myDirectory = new JTextField();
  private final JTextField myPattern = new JTextField();
  private final JTextField myWorkingDirectory = new JTextField();
  private final JTextField myGoToolParams = new JTextField();
  private final JTextField myParams = new JTextField();
  private final JTextField myEnvironment = new JTextField();
  private final JCheckBox myPassParentEnvironment = new JCheckBox("Include parent environment");

  @Override
  protected void resetEditorFrom(@NotNull GoTestRunConfiguration configuration) {
    myKind.setSelectedItem(configuration.getKind());
    // Selects the framework by its name, since the combo holds names rather than framework
    // objects.
    myFramework.setSelectedItem(configuration.getTestFramework().getName());
    myPackage.setText(configuration.getPackage());
    myFiles.setText(configuration.getFilePathsString());
    myDirectory.setText(configuration.getDirectoryPath());
    myPattern.setText(configuration.getPattern());
    myWorkingDirectory.setText(configuration.getWorkingDirectory());
    myGoToolParams.setText(configuration.getGoToolParams());
    myParams.setText(configuration.getParams());
    myEnvironment.setText(GoApplicationConfigurationEditorForm.environmentToString(configuration.getCustomEnvironment()));
    myPassParentEnvironment.setSelected(configuration.isPassParentEnvironment());
  }

  @Override
  protected void applyEditorTo(@NotNull GoTestRunConfiguration configuration) {
    configuration.setKind((GoBuildingRunConfiguration.Kind)myKind.getSelectedItem());
    // The chosen name is turned back into a framework through GoTestFramework.fromName.
    configuration.setTestFramework(GoTestFramework.fromName((String)myFramework.getSelectedItem()));
    configuration.setPackage(myPackage.getText().trim());
    configuration.setFilePaths(GoRunUtil.PATHS_SPLITTER.fun(myFiles.getText().trim()));
    configuration.setDirectoryPath(myDirectory.getText().trim());
    // With the gotest framework, an empty pattern adds no -test.run argument.
    configuration.setPattern(myPattern.getText().trim());
    configuration.setWorkingDirectory(myWorkingDirectory.getText().trim());
    configuration.setGoToolParams(myGoToolParams.getText().trim());
    configuration.setParams(myParams.getText().trim());
    configuration.setCustomEnvironment(GoApplicationConfigurationEditorForm.parseEnvironment(myEnvironment.getText()));
    configuration.setPassParentEnvironment(myPassParentEnvironment.isSelected());
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    // Zero rows with two columns lets the grid grow row by row. Each add call must add exactly two
    // components, label first, or the following pairs shift.
    JPanel panel = new JPanel(new GridLayout(0, 2, 4, 2));
    add(panel, "Test kind:", myKind);
    add(panel, "Test framework:", myFramework);
    add(panel, "Package path:", myPackage);
    add(panel, "Files:", myFiles);
    add(panel, "Directory:", myDirectory);
    add(panel, "Pattern:", myPattern);
    add(panel, "Working directory:", myWorkingDirectory);
    add(panel, "Environment (NAME=value;...):", myEnvironment);
    // The empty label keeps the checkbox in the field column.
    add(panel, "", myPassParentEnvironment);
    add(panel, "Go tool arguments:", myGoToolParams);
    add(panel, "Program arguments:", myParams);
    return panel;
  }

  private static void add(@NotNull JPanel panel, @NotNull String label, @NotNull JComponent field) {
    panel.add(new JLabel(label));
    panel.add(field);
  }
}
