/*
 * Edits one module's GoModuleSettings: the build target (OS, architecture, Go version, compiler,
 * cgo and custom tags) and the vendoring switch. fromForm turns the widgets into a
 * GoBuildTargetSettings value. isModified compares that value with the stored one and apply stores
 * it, while reset maps stored values back onto the widgets. The widgets exist only between
 * createComponent and disposeUIResources, and the other methods return early while myOs is null.
 */
package com.selradex.configuration;

import com.selradex.GoConstants;
import com.selradex.project.GoBuildTargetSettings;
import com.selradex.project.GoModuleSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ThreeState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The build settings of a module: target OS, architecture, Go version, compiler, cgo, custom build
 * tags, and vendoring where it is an experiment.
 */
public class GoModuleSettingsConfigurable implements UnnamedConfigurable {
  @NotNull private final Module myModule;
  /**
   * Only stored and reported by isDialogMode; nothing else in this class reads it.
   */
  private final boolean myDialogMode;
  private JComboBox<String> myOs;
  private JComboBox<String> myArch;
  private JTextField myGoVersion;
  private JComboBox<String> myCompiler;
  private JComboBox<ThreeState> myCgo;
  private JTextField myCustomTags;
  private JComboBox<ThreeState> myVendoring;

  public GoModuleSettingsConfigurable(@NotNull Module module, boolean dialogMode) {
    myModule = module;
    myDialogMode = dialogMode;
  }

  public boolean isDialogMode() {
    return myDialogMode;
  }

  @Override
  public @Nullable JComponent createComponent() {
    myOs = new JComboBox<>(withDefault(GoConstants.KNOWN_OS));
    myArch = new JComboBox<>(withDefault(GoConstants.KNOWN_ARCH));
    myGoVersion = new JTextField();
    myCompiler = new JComboBox<>(new String[]{GoBuildTargetSettings.ANY, GoBuildTargetSettings.GC, GoBuildTargetSettings.GCCGO});
    myCgo = new JComboBox<>(new ThreeState[]{ThreeState.UNSURE, ThreeState.YES, ThreeState.NO});
    myCustomTags = new JTextField();
    myVendoring = new JComboBox<>(new ThreeState[]{ThreeState.UNSURE, ThreeState.YES, ThreeState.NO});
    JPanel panel = new JPanel(new GridLayout(0, 2, 8, 4));
    panel.add(new JLabel("OS:"));
    panel.add(myOs);
    panel.add(new JLabel("Arch:"));
    panel.add(myArch);
    panel.add(new JLabel("Go version (default: the SDK's):"));
    panel.add(myGoVersion);
    panel.add(new JLabel("Compiler:"));
    panel.add(myCompiler);
    panel.add(new JLabel("cgo (UNSURE: as the go tool decides):"));
    panel.add(myCgo);
    panel.add(new JLabel("Custom tags (space-separated):"));
    panel.add(myCustomTags);
    panel.add(new JLabel("Vendoring experiment (Go 1.5):"));
    panel.add(myVendoring);
    // Runs after every widget exists, because reset sets each one of them.
    reset();
    return panel;
  }

  private static String @NotNull [] withDefault(@NotNull Iterable<String> values) {
    List<String> result = new ArrayList<>();
    result.add(GoBuildTargetSettings.DEFAULT);
    for (String value : values) result.add(value);
    // Only the entries after DEFAULT are sorted, in natural order, so DEFAULT stays first: for
    // example, "linux", "darwin" gives DEFAULT, "darwin", "linux".
    result.subList(1, result.size()).sort(null);
    return ArrayUtil.toStringArray(result);
  }

  @NotNull
  private GoBuildTargetSettings fromForm() {
    GoBuildTargetSettings settings = new GoBuildTargetSettings();
    settings.os = String.valueOf(myOs.getSelectedItem());
    settings.arch = String.valueOf(myArch.getSelectedItem());
    String version = myGoVersion.getText().trim();
    // An empty field is stored as DEFAULT, and reset shows DEFAULT as an empty field, so the two
    // map onto each other.
    settings.goVersion = version.isEmpty() ? GoBuildTargetSettings.DEFAULT : version;
    settings.compiler = String.valueOf(myCompiler.getSelectedItem());
    // The cgo combo holds only the ThreeState values added in createComponent, which is what this
    // cast expects.
    settings.cgo = (ThreeState)Objects.requireNonNull(myCgo.getSelectedItem());
    String tags = myCustomTags.getText().trim();
    // Text is trimmed and split on runs of whitespace, so " a  b " gives ["a", "b"]; empty text
    // gives an empty array instead of the [""] that split would return.
    settings.customFlags = tags.isEmpty() ? ArrayUtil.EMPTY_STRING_ARRAY : tags.split("\\s+");
    return settings;
  }

  @Override
  public boolean isModified() {
    if (myOs == null) return false;
    GoModuleSettings settings = GoModuleSettings.getInstance(myModule);
    // The build target is compared with GoBuildTargetSettings.equals; the vendoring state is a
    // ThreeState enum constant, so == compares it.
    return !fromForm().equals(settings.getBuildTargetSettings()) || myVendoring.getSelectedItem() != settings.getVendoringEnabled();
  }

  @Override
  public void apply() {
    if (myOs == null) return;
    GoModuleSettings settings = GoModuleSettings.getInstance(myModule);
    settings.setBuildTargetSettings(fromForm());
    // Vendoring is stored separately from the build target value that fromForm builds.
    settings.setVendoringEnabled((ThreeState)Objects.requireNonNull(myVendoring.getSelectedItem()));
  }

  @Override
  public void reset() {
    if (myOs == null) return;
    GoModuleSettings settings = GoModuleSettings.getInstance(myModule);
    GoBuildTargetSettings target = settings.getBuildTargetSettings();
    myOs.setSelectedItem(target.os);
    myArch.setSelectedItem(target.arch);
    // A DEFAULT version is shown as an empty field, which fromForm turns back into DEFAULT.
    myGoVersion.setText(GoBuildTargetSettings.DEFAULT.equals(target.goVersion) ? "" : target.goVersion);
    myCompiler.setSelectedItem(target.compiler);
    myCgo.setSelectedItem(target.cgo);
    // Flags are joined with single spaces, the inverse of the whitespace split in fromForm.
    myCustomTags.setText(String.join(" ", target.customFlags));
    myVendoring.setSelectedItem(settings.getVendoringEnabled());
  }

  @Override
  public void disposeUIResources() {
    // With myOs null, isModified, apply and reset do nothing until createComponent runs again.
    myOs = null;
    myArch = null;
    myGoVersion = null;
    myCompiler = null;
    myCgo = null;
    myCustomTags = null;
    myVendoring = null;
  }
}
