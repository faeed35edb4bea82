// Stand-in for the host: TargetedCommandLineBuilder, builds a command line for a run target.
package com.intellij.execution.target;

import com.intellij.execution.target.value.TargetValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TargetedCommandLineBuilder {
  private final TargetEnvironmentRequest myRequest;
  private TargetValue<String> myExePath = TargetValue.fixed("");
  private final List<TargetValue<String>> myParameters = new ArrayList<>();
  private TargetValue<String> myWorkingDirectory;
  private final Map<String, TargetValue<String>> myEnvironment = new LinkedHashMap<>();
  private Charset myCharset = StandardCharsets.UTF_8;

  public TargetedCommandLineBuilder(@NotNull TargetEnvironmentRequest request) {
    myRequest = request;
  }

  public @NotNull TargetEnvironmentRequest getRequest() {
    return myRequest;
  }

  public void setExePath(@NotNull TargetValue<String> exePath) {
    myExePath = exePath;
  }

  public void setExePath(@NotNull String exePath) {
    myExePath = TargetValue.fixed(exePath);
  }

  public void addParameter(@NotNull TargetValue<String> parameter) {
    myParameters.add(parameter);
  }

  public void addParameter(@NotNull String parameter) {
    myParameters.add(TargetValue.fixed(parameter));
  }

  public void setWorkingDirectory(@Nullable TargetValue<String> workingDirectory) {
    myWorkingDirectory = workingDirectory;
  }

  public void addEnvironmentVariable(@NotNull String name, @Nullable TargetValue<String> value) {
    if (value == null) myEnvironment.remove(name);
    else myEnvironment.put(name, value);
  }

  public void addEnvironmentVariable(@NotNull String name, @Nullable String value) {
    addEnvironmentVariable(name, value != null ? TargetValue.fixed(value) : null);
  }

  public @NotNull TargetedCommandLine build() {
    return new TargetedCommandLine(myExePath, myParameters, myWorkingDirectory, myEnvironment, myCharset);
  }
}
