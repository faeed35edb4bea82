package com.selradex.execution.testing;

import com.selradex.execution.GoBuildingRunningState;
import com.selradex.execution.target.GoLanguageRuntimeType;
import com.selradex.util.GoCommandLineParameter;
import com.selradex.util.GoExecutor;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the test binary with "go test -c" and runs it through "go tool test2json", so that the
 * test tree is fed from the JSON events; under the debugger Delve runs the binary directly.
 */
public class GoTestRunningState extends GoBuildingRunningState<GoTestRunConfiguration> {
  /** The package name go uses for a list of files. */
  @NonNls public static final String COMMAND_LINE_ARGUMENTS = "command-line-arguments";

  public GoTestRunningState(@NotNull ExecutionEnvironment env, @NotNull Module module, @NotNull GoTestRunConfiguration configuration) {
    super(env, module, configuration);
  }

  @Nullable
  @Override
  public List<GoCommandLineParameter> getBuildingTarget() {
    switch (myConfiguration.getKind()) {
      case PACKAGE:
        String importPath = myConfiguration.getPackage();
        return StringUtil.isEmptyOrSpaces(importPath) ? null : List.of(GoCommandLineParameter.string(importPath));
      case FILE:
        List<GoCommandLineParameter> files = new ArrayList<>();
        for (String path : myConfiguration.getFilePaths()) {
          files.add(GoCommandLineParameter.path(path));
        }
        return files.isEmpty() ? null : files;
      case DIRECTORY:
        return StringUtil.isEmptyOrSpaces(myConfiguration.getDirectoryPath()) ? null : List.of(GoCommandLineParameter.string("."));
      default:
        return null;
    }
  }

  @Override
  protected GoExecutor createBuildExecutorInner() throws ExecutionException {
    return createCommonExecutor().withParameters("test", "-c");
  }

  /** The import path the events name when the test binary is run outside go test. */
  @NotNull
  public String getDefaultImportPath() {
    String importPath = myConfiguration.getKind() == GoTestRunConfiguration.Kind.PACKAGE ? myConfiguration.getPackage() : null;
    return StringUtil.isNotEmpty(importPath) ? importPath : COMMAND_LINE_ARGUMENTS;
  }

  /** The flags of the test binary: verbose output and the pattern of the framework. */
  @NotNull
  public List<String> getTestParameters() {
    List<String> parameters = new ArrayList<>();
    parameters.add("-test.v");
    parameters.add("-test.paniconexit0");
    parameters.addAll(myConfiguration.getTestFramework().getPatternParameters(StringUtil.notNullize(myConfiguration.getPattern())));
    return parameters;
  }

  @Override
  protected GoExecutor createRunExecutor() throws ExecutionException {
    String binary = myOutputFilePath.get();
    GoExecutor executor = super.createRunExecutor();
    // Tests run in the directory of their package, as go test runs them.
    executor.withWorkDirectory(getBuildingWorkingDirectory());
    if (isDebug() || binary == null) {
      return executor.withParameters(getTestParameters());
    }
    // go tool test2json -t -p <package> <binary> <flags>: the output becomes JSON events.
    return executor
      .withExePath((GoCommandLineParameter)null)
      .withParameters("tool", "test2json", "-t", "-p", getDefaultImportPath())
      .withParameters(GoCommandLineParameter.path(binary).withVolumeDescriptor(GoLanguageRuntimeType.COMPILED_EXECUTABLES_VOLUME))
      .withParameters(getTestParameters());
  }

  @Nullable
  @Override
  protected ConsoleView createConsoleInner(@NotNull Executor executor, @NotNull ProcessHandler processHandler) throws ExecutionException {
    String frameworkName = myConfiguration.getTestFramework().getName();
    GoTestConsoleProperties properties = new GoTestConsoleProperties(myConfiguration, executor, frameworkName, getDefaultImportPath());
    return SMTestRunnerConnectionUtil.createConsole(frameworkName, properties);
  }
}
