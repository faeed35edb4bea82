// Stand-in for the host: TaskOptions, the settings of one file watcher (the program it runs on changed files and how).
package com.intellij.plugins.watcher.model;

import com.intellij.execution.configuration.EnvironmentVariablesData;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

public class TaskOptions {
  /** When the console with the watcher's output is shown. */
  public enum ExitCodeBehavior {NEVER, ALWAYS, ERROR}

  private String myName = "";
  private String myDescription = "";
  private String myFileExtension = "";
  private String myProgram = "";
  private String myArguments = "";
  private String myWorkingDir = "";
  private String myOutput = "";
  private boolean myImmediateSync = true;
  private boolean myRunOnExternalChanges = true;
  private ExitCodeBehavior myExitCodeBehavior = ExitCodeBehavior.ERROR;
  private EnvironmentVariablesData myEnvData = EnvironmentVariablesData.create(Map.of(), true);

  public @NotNull String getName() {
    return myName;
  }

  public void setName(@NotNull String name) {
    myName = name;
  }

  public @NotNull String getDescription() {
    return myDescription;
  }

  public void setDescription(@NotNull String description) {
    myDescription = description;
  }

  public void setFileExtension(@NotNull String fileExtension) {
    myFileExtension = fileExtension;
  }

  /**
   * This stub stores the program, file extension, working directory, sync flags and exit-code
   * behavior but has no getter for them, unlike the host TaskOptions, where each can be read back.
   */
  public void setProgram(@NotNull String program) {
    myProgram = program;
  }

  public @NotNull String getArguments() {
    return myArguments;
  }

  public void setArguments(@NotNull String arguments) {
    myArguments = arguments;
  }

  public void setWorkingDir(@NotNull String workingDir) {
    myWorkingDir = workingDir;
  }

  public @NotNull String getOutput() {
    return myOutput;
  }

  public void setOutput(@NotNull String output) {
    myOutput = output;
  }

  public void setImmediateSync(boolean immediateSync) {
    myImmediateSync = immediateSync;
  }

  public void setRunOnExternalChanges(boolean runOnExternalChanges) {
    myRunOnExternalChanges = runOnExternalChanges;
  }

  public void setExitCodeBehavior(@NotNull ExitCodeBehavior exitCodeBehavior) {
    myExitCodeBehavior = exitCodeBehavior;
  }

  public void setEnvData(@Nullable EnvironmentVariablesData envData) {
    myEnvData = envData != null ? envData : EnvironmentVariablesData.create(Map.of(), true);
  }
}
