/*
 * A Swing form that mirrors a GoApplicationConfiguration. resetEditorFrom copies the configuration
 * into the fields, applyEditorTo writes the trimmed field values back, and createEditor lays them
 * out in a two-column GridBag panel. The kind combo enables one of the package, files and
 * directory fields, and the redirect checkbox enables the input file field. The environment is
 * edited as one "NAME=value;..." string, converted by two static helpers that the test form
 * shares.
 */
package com.selradex.execution.ui;

import com.selradex.execution.GoBuildingRunConfiguration;
import com.selradex.execution.GoRunUtil;
import com.selradex.execution.application.GoApplicationConfiguration;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import javax.swing.*;
import java.awt.*;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The settings form of a Go build configuration: what to build (package, files or directory),
 * where the binary goes, whether to run it, and how (working directory, parameters, environment,
 * input file).
 */
public class GoApplicationConfigurationEditorForm extends SettingsEditor<GoApplicationConfiguration> {
  @NotNull private final Project myProject;
  /**
   * Lists the kinds in enum order; the renderer set up in the constructor shows each by its UI
   * name.
   */
  private final JComboBox<GoBuildingRunConfiguration.Kind> myKind = new JComboBox<>(GoBuildingRunConfiguration.Kind.values());
  private final JTextField myPackage = new JTextField();
  private final JTextField myFiles = new JTextField();
  private final JTextField myDirectory = new JTextField();
  private final JTextField myOutputDirectory = new JTextField();
  private final JCheckBox myRunAfterBuild = new JCheckBox("Run after build");
  private final JCheckBox myBuildOnRemoteTarget = new JCheckBox("Build on remote target");
  private final JTextField myWorkingDirectory = new JTextField();
  private final JTextField myGoToolParams = new JTextField();
  private final JTextField myParams = new JTextField();
  private final JTextField myEnvironment = new JTextField();
  private final JCheckBox myPassParentEnvironment = new JCheckBox("Include parent environment");
  private final JCheckBox myRunWithSudo = new JCheckBox("Run with sudo");
  private final JCheckBox myRedirectInput = new JCheckBox("Redirect input from:");
  private final JTextField myInputFile = new JTextField();

  public GoApplicationConfigurationEditorForm(@NotNull Project project) {
    myProject = project;
    // Replaces a Kind with its UI name before the default renderer draws it; any other value, such
    // as null, is passed through unchanged.
    myKind.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
        Object text = value instanceof GoBuildingRunConfiguration.Kind kind ? kind.getUiName() : value;
        return super.getListCellRendererComponent(list, text, index, selected, focus);
      }
    });
    // Keeps the enabled source fields in step with the kind the user picks.
    myKind.addActionListener(e -> updateKind());
    myRedirectInput.addActionListener(e -> myInputFile.setEnabled(myRedirectInput.isSelected()));
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @Override
  protected void resetEditorFrom(@NotNull GoApplicationConfiguration configuration) {
    myKind.setSelectedItem(configuration.getKind());
    myPackage.setText(configuration.getPackage());
    myFiles.setText(configuration.getFilePathsString());
    myDirectory.setText(configuration.getDirectoryPath());
    // A null output directory is shown as empty text, and applyEditorTo turns empty text back into
    // null.
    myOutputDirectory.setText(StringUtil.notNullize(configuration.getOutputDirectory()));
    myRunAfterBuild.setSelected(configuration.isRunAfterBuild());
    myBuildOnRemoteTarget.setSelected(configuration.isBuildOnRemoteTarget());
    myWorkingDirectory.setText(configuration.getWorkingDirectory());
    myGoToolParams.setText(configuration.getGoToolParams());
    myParams.setText(configuration.getParams());
    myEnvironment.setText(environmentToString(configuration.getCustomEnvironment()));
    myPassParentEnvironment.setSelected(configuration.isPassParentEnvironment());
    myRunWithSudo.setSelected(configuration.isRunWithSudo());
    myRedirectInput.setSelected(configuration.isRedirectInput());
    myInputFile.setText(StringUtil.notNullize(configuration.getRedirectInputPath()));
    // Set from the stored flag, because setSelected on the checkbox fires no action event and the
    // listener from the constructor would not run.
    myInputFile.setEnabled(configuration.isRedirectInput());
    // Called directly so the enabled fields match the loaded kind without depending on the combo's
    // listener.
    updateKind();
  }

  @Override
  protected void applyEditorTo(@NotNull GoApplicationConfiguration configuration) {
    // The combo holds only Kind values, which makes this cast hold.
    configuration.setKind((GoBuildingRunConfiguration.Kind)myKind.getSelectedItem());
    configuration.setPackage(myPackage.getText().trim());
    // The trimmed text is split into paths by GoRunUtil.PATHS_SPLITTER.
    configuration.setFilePaths(GoRunUtil.PATHS_SPLITTER.fun(myFiles.getText().trim()));
    configuration.setDirectoryPath(myDirectory.getText().trim());
    // Blank text is stored as null, which matches the notNullize in resetEditorFrom.
    configuration.setOutputDirectory(StringUtil.nullize(myOutputDirectory.getText().trim()));
    configuration.setRunAfterBuild(myRunAfterBuild.isSelected());
    configuration.setBuildOnRemoteTarget(myBuildOnRemoteTarget.isSelected());
    configuration.setWorkingDirectory(myWorkingDirectory.getText().trim());
    configuration.setGoToolParams(myGoToolParams.getText().trim());
    configuration.setParams(myParams.getText().trim());
    // The text is passed untrimmed; parseEnvironment trims each name but not the values.
    configuration.setCustomEnvironment(parseEnvironment(myEnvironment.getText()));
    configuration.setPassParentEnvironment(myPassParentEnvironment.isSelected());
    configuration.setRunWithSudo(myRunWithSudo.isSelected());
    configuration.setRedirectInput(myRedirectInput.isSelected());
    configuration.setRedirectInputPath(StringUtil.nullize(myInputFile.getText().trim()));
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    // Each addRow returns the next free grid row, so rows follow the order of the calls.
    int row = 0;
    row = addRow(panel, c, row, "Run kind:", myKind);
    row = addRow(panel, c, row, "Package path:", myPackage);
    row = addRow(panel, c, row, "Files:", myFiles);
    row = addRow(panel, c, row, "Directory:", myDirectory);
    row = addRow(panel, c, row, "Output directory:", myOutputDirectory);
    // With a null label, column 0 of the row stays empty and the checkbox sits in the field
    // column.
    row = addRow(panel, c, row, null, myRunAfterBuild);
    row = addRow(panel, c, row, null, myBuildOnRemoteTarget);
    row = addRow(panel, c, row, "Working directory:", myWorkingDirectory);
    row = addRow(panel, c, row, "Environment (NAME=value;...):", myEnvironment);
    row = addRow(panel, c, row, null, myPassParentEnvironment);
    row = addRow(panel, c, row, "Go tool arguments:", myGoToolParams);
    row = addRow(panel, c, row, "Program arguments:", myParams);
    row = addRow(panel, c, row, null, myRunWithSudo);
    // The redirect checkbox acts as the label of the input file field; the returned row is not
    // needed after the last row.
    addRow(panel, c, row, myRedirectInput, myInputFile);
    return panel;
  }

  private void updateKind() {
    Object kind = myKind.getSelectedItem();
    // Only the field that matches the kind is enabled. The others keep their text and are still
    // written by applyEditorTo.
    myPackage.setEnabled(kind == GoBuildingRunConfiguration.Kind.PACKAGE);
    myFiles.setEnabled(kind == GoBuildingRunConfiguration.Kind.FILE);
    myDirectory.setEnabled(kind == GoBuildingRunConfiguration.Kind.DIRECTORY);
  }

  /**
   * label may be a String, which becomes a JLabel, a component placed as it is, or null for no
   * label.
   */
  private static int addRow(@NotNull JPanel panel, @NotNull GridBagConstraints c, int row, Object label, @NotNull JComponent field) {
    c.gridy = row;
    c.gridx = 0;
    // Column 0 neither stretches nor fills, while column 1 takes the extra width and fills it
    // horizontally.
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    if (label instanceof JComponent component) {
      panel.add(component, c);
    }
    else if (label != null) {
      panel.add(new JLabel(label.toString()), c);
    }
    c.gridx = 1;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    panel.add(field, c);
    // The caller threads this value into the next call.
    return row + 1;
  }

  @NotNull
  static String environmentToString(@NotNull Map<String, String> environment) {
    // Joins the entries in map order, separated by ';'. {A=1, B=x} gives "A=1;B=x", and an empty
    // map gives "".
    StringBuilder result = new StringBuilder();
    for (Map.Entry<String, String> entry : environment.entrySet()) {
      if (result.length() > 0) result.append(';');
      result.append(entry.getKey()).append('=').append(entry.getValue());
    }
    return result.toString();
  }

  @NotNull
  static Map<String, String> parseEnvironment(@NotNull String text) {
    // Keeps names in text order, and a repeated name keeps its last value.
    Map<String, String> result = new LinkedHashMap<>();
    List<String> entries = StringUtil.split(text, ";");
    for (String entry : entries) {
      int eq = entry.indexOf('=');
      // The name is trimmed but the value is not. "A = 1;B;=x" gives A→" 1" and B→"", and "=x" is
      // dropped because its name is empty.
      String name = (eq >= 0 ? entry.substring(0, eq) : entry).trim();
      if (!name.isEmpty()) result.put(name, eq >= 0 ? entry.substring(eq + 1) : "");
    }
    return result;
  }
}
