// Stand-in for the host: GeneralCommandLine, the command line of a process to start.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeneralCommandLine {
  public enum ParentEnvironmentType {NONE, SYSTEM, CONSOLE}

  private String myExePath;
  private final List<String> myParameters = new ArrayList<>();
  private File myWorkDirectory;
  private final Map<String, String> myEnvironment = new LinkedHashMap<>();
  private ParentEnvironmentType myParentEnvironmentType = ParentEnvironmentType.CONSOLE;
  /**
   * The host's GeneralCommandLine defaults to the system charset, but this stub starts every
   * command line with UTF-8.
   */
  private Charset myCharset = StandardCharsets.UTF_8;
  private boolean myRedirectErrorStream;

  public GeneralCommandLine() {
  }

  public GeneralCommandLine(String @NotNull ... command) {
    this(Arrays.asList(command));
  }

  public GeneralCommandLine(@NotNull List<String> command) {
    if (!command.isEmpty()) {
      myExePath = command.get(0);
      myParameters.addAll(command.subList(1, command.size()));
    }
  }

  public @NotNull GeneralCommandLine withExePath(@NotNull String exePath) {
    myExePath = exePath;
    return this;
  }

  public String getExePath() {
    return myExePath;
  }

  public @NotNull GeneralCommandLine withParameters(String @NotNull ... parameters) {
    return withParameters(Arrays.asList(parameters));
  }

  public @NotNull GeneralCommandLine withParameters(@NotNull List<String> parameters) {
    myParameters.addAll(parameters);
    return this;
  }

  public void addParameter(@NotNull String parameter) {
    myParameters.add(parameter);
  }

  public @NotNull List<String> getParameters() {
    return myParameters;
  }

  public @NotNull GeneralCommandLine withWorkDirectory(@Nullable String path) {
    myWorkDirectory = path != null ? new File(path) : null;
    return this;
  }

  public @NotNull GeneralCommandLine withWorkDirectory(@Nullable File directory) {
    myWorkDirectory = directory;
    return this;
  }

  public File getWorkDirectory() {
    return myWorkDirectory;
  }

  /** The variables set for this command only, on top of the parent environment. */
  public @NotNull Map<String, String> getEnvironment() {
    return myEnvironment;
  }

  public @NotNull GeneralCommandLine withEnvironment(@Nullable Map<String, String> environment) {
    if (environment != null) myEnvironment.putAll(environment);
    return this;
  }

  public @NotNull GeneralCommandLine withParentEnvironmentType(@NotNull ParentEnvironmentType type) {
    myParentEnvironmentType = type;
    return this;
  }

  public boolean isPassParentEnvironment() {
    return myParentEnvironmentType != ParentEnvironmentType.NONE;
  }

  /** The parent environment (unless none is passed) with this command's variables over it. */
  public @NotNull Map<String, String> getEffectiveEnvironment() {
    Map<String, String> result = new LinkedHashMap<>();
    // This stub takes System.getenv() for both SYSTEM and CONSOLE, while the host takes its own
    // environment map (EnvironmentUtil) for CONSOLE.
    if (isPassParentEnvironment()) result.putAll(System.getenv());
    result.putAll(myEnvironment);
    return result;
  }

  public @NotNull GeneralCommandLine withCharset(@NotNull Charset charset) {
    myCharset = charset;
    return this;
  }

  public @NotNull Charset getCharset() {
    return myCharset;
  }

  public @NotNull List<String> getCommandLineList(@Nullable String exeName) {
    List<String> result = new ArrayList<>();
    result.add(exeName != null ? exeName : myExePath);
    result.addAll(myParameters);
    return result;
  }

  public @NotNull String getCommandLineString() {
    StringBuilder sb = new StringBuilder();
    for (String part : getCommandLineList(null)) {
      if (sb.length() > 0) sb.append(' ');
      sb.append(part.isEmpty() || part.contains(" ") ? '"' + part + '"' : part);
    }
    return sb.toString();
  }

  public @NotNull Process createProcess() throws ExecutionException {
    if (myExePath == null || myExePath.isEmpty()) throw new ExecutionException("Executable is not specified");
    if (myWorkDirectory != null && !myWorkDirectory.isDirectory()) {
      throw new ExecutionException("Cannot start process, the working directory '" + myWorkDirectory + "' does not exist");
    }
    ProcessBuilder builder = new ProcessBuilder(getCommandLineList(null));
    if (!isPassParentEnvironment()) builder.environment().clear();
    builder.environment().putAll(myEnvironment);
    if (myWorkDirectory != null) builder.directory(myWorkDirectory);
    // This stub has no setter, so the flag stays false and stderr is never merged into stdout; the
    // host sets it through withRedirectErrorStream.
    builder.redirectErrorStream(myRedirectErrorStream);
    try {
      return builder.start();
    }
    catch (IOException e) {
      throw new ExecutionException(e.getMessage(), e);
    }
  }

  @Override
  public String toString() {
    return getCommandLineString();
  }
}
