/*
 * Holds a Go test run configuration. On top of the building configuration's target (a package, a
 * set of files or a directory), it keeps a test pattern and the framework that turns that pattern
 * into flags of the test binary. The running state it creates reads both when it builds the
 * command line. readExternal and writeExternal store them under the "pattern" and "framework" keys
 * beside the base class's fields. checkConfiguration validates only the current target kind before
 * a run, and suggestedName builds the display name from the target and the pattern.
 */
package com.selradex.execution.testing;

import com.selradex.execution.GoBuildingRunConfiguration;
import com.selradex.execution.ui.GoTestRunConfigurationEditorForm;
import com.selradex.i18n.GoBundle;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditorGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathUtil;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the tests of a package, a set of files or a directory: the test binary is built with
 * "go test -c" and run with the pattern of the chosen framework.
 */
public class GoTestRunConfiguration extends GoBuildingRunConfiguration<GoTestRunningState> {
  @NonNls private static final String PATTERN_NAME = "pattern";
  @NonNls private static final String FRAMEWORK_NAME = "framework";

  /**
   * Empty means no selection, and each framework decides what that runs: gobench passes "." to
   * -test.bench, while gocheck adds no flag at all.
   */
  @NotNull private String myPattern = "";
  @NotNull private GoTestFramework myTestFramework;

  public GoTestRunConfiguration(@NotNull Project project, @NotNull String name, @NotNull ConfigurationType configurationType) {
    super(project, name, configurationType);
    // fromName(null) equals no framework's name, so every new configuration starts with gotest.
    myTestFramework = GoTestFramework.fromName(null);
  }

  @NotNull
  @Override
  protected Kind getDefaultKind() {
    // A configuration that already has a package defaults to PACKAGE; otherwise it defaults to
    // DIRECTORY.
    return StringUtil.isNotEmpty(getPackage()) ? Kind.PACKAGE : Kind.DIRECTORY;
  }

  @NotNull
  @Override
  protected GoTestRunningState newRunningState(@NotNull ExecutionEnvironment env, @NotNull Module module) {
    // The state reads the pattern and the framework from this configuration when it starts the
    // binary.
    return new GoTestRunningState(env, module, this);
  }

  @Nullable
  @Override
  public SettingsEditorGroup<GoTestRunConfiguration> createSettingsEditorGroup() {
    SettingsEditorGroup<GoTestRunConfiguration> group = new SettingsEditorGroup<>();
    group.addEditor(GoBundle.message("go.test.run.configuration.editor.title"), new GoTestRunConfigurationEditorForm());
    return group;
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    // The base checks run first; after that only the fields of the current kind are checked, so a
    // stale package value is ignored while the kind is FILE.
    super.checkConfiguration();
    switch (getKind()) {
      case PACKAGE:
        if (StringUtil.isEmptyOrSpaces(getPackage())) {
          throw new RuntimeConfigurationError(GoBundle.message("go.execution.package.is.not.specified.error"));
        }
        // A package value that resolves to no context package is rejected, and the message quotes
        // the value.
        if (getContextPackages().isEmpty()) {
          throw new RuntimeConfigurationError(GoBundle.message("go.execution.cannot.find.package.error", getPackage()));
        }
        break;
      case FILE:
        if (getFilePaths().isEmpty()) {
          throw new RuntimeConfigurationError(GoBundle.message("go.execution.file.is.not.specified.error"));
        }
        // The loop stops at the first missing path, so the error names only that one file.
        for (String path : getFilePaths()) {
          if (findFile(path) == null) {
            throw new RuntimeConfigurationError(GoBundle.message("go.execution.file.not.found.error", path));
          }
        }
        break;
      case DIRECTORY:
        if (StringUtil.isEmptyOrSpaces(getDirectoryPath())) {
          throw new RuntimeConfigurationError(GoBundle.message("go.execution.directory.is.not.specified.error"));
        }
        // Looked up on the local file system; a path that exists but is a regular file fails the
        // same way as a missing one.
        VirtualFile directory = LocalFileSystem.getInstance().findFileByPath(getDirectoryPath());
        if (directory == null || !directory.isDirectory()) {
          throw new RuntimeConfigurationError(GoBundle.message("go.execution.cannot.find.directory.error", getDirectoryPath()));
        }
        break;
    }
  }

  @Override
  public void readExternal(@NotNull Element element) throws InvalidDataException {
    super.readExternal(element);
    // An absent pattern field reads back as "", which keeps myPattern non-null.
    myPattern = StringUtil.notNullize(JDOMExternalizerUtil.readCustomField(element, PATTERN_NAME));
    // An absent or unrecognised framework name falls back to gotest through fromName.
    myTestFramework = GoTestFramework.fromName(JDOMExternalizerUtil.readCustomField(element, FRAMEWORK_NAME));
  }

  @Override
  public void writeExternal(@NotNull Element element) throws WriteExternalException {
    super.writeExternal(element);
    // Pairs with readExternal, where a pattern field that is not there reads back as an empty
    // pattern.
    writeNonEmptyField(element, PATTERN_NAME, myPattern);
    // The framework name is written every time, because it is the key that fromName matches when
    // the configuration is read back.
    JDOMExternalizerUtil.writeCustomField(element, FRAMEWORK_NAME, myTestFramework.getName());
  }

  @Nullable
  @Override
  public String suggestedName() {
    // Example: FILE with /a/x_test.go and /a/y_test.go gives "x_test.go y_test.go", and DIRECTORY
    // /src/app gives "app/".
    String target = switch (getKind()) {
      case PACKAGE -> getPackage();
      case FILE -> StringUtil.join(getFilePaths(), PathUtil::getFileName, " ");
      case DIRECTORY -> PathUtil.getFileName(getDirectoryPath()) + "/";
    };
    // With no pattern this gives, for example, "go test app/"; with a pattern, a localized message
    // built from the pattern and the target.
    return StringUtil.isEmpty(myPattern) ? "go test " + target : GoBundle.message("go.test.run.configuration.name", myPattern, target);
  }

  /** The regular expression that selects the tests to run, empty for all of them. */
  @NotNull
  public String getPattern() {
    return myPattern;
  }

  public void setPattern(@NotNull String pattern) {
    myPattern = pattern;
  }

  @NotNull
  public GoTestFramework getTestFramework() {
    return myTestFramework;
  }

  /**
   * Swapping the framework changes which flags the same pattern produces at the next run.
   */
  public void setTestFramework(@NotNull GoTestFramework testFramework) {
    myTestFramework = testFramework;
  }

}
