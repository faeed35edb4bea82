// Stand-in for the host: TargetedCommandLine, a command line whose parts are resolved on the run target.
package com.intellij.execution.target;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.target.value.TargetValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class TargetedCommandLine {
  private final TargetValue<String> myExePath;
  private final List<TargetValue<String>> myParameters;
  private final TargetValue<String> myWorkingDirectory;
  private final Map<String, TargetValue<String>> myEnvironment;
  private final Charset myCharset;

  TargetedCommandLine(@NotNull TargetValue<String> exePath, @NotNull List<TargetValue<String>> parameters,
                      @Nullable TargetValue<String> workingDirectory, @NotNull Map<String, TargetValue<String>> environment,
                      @NotNull Charset charset) {
    myExePath = exePath;
    myParameters = new ArrayList<>(parameters);
    myWorkingDirectory = workingDirectory;
    myEnvironment = new LinkedHashMap<>(environment);
    myCharset = charset;
  }

  private static String resolve(@NotNull TargetValue<String> value) throws ExecutionException {
    try {
      return value.getTargetValue().blockingGet(0, TimeUnit.MILLISECONDS);
    }
    catch (Exception e) {
      throw new ExecutionException("The command line value is not resolved yet: " + e.getMessage(), e);
    }
  }

  /** The executable and parameters as resolved on the target. */
  public @NotNull List<String> collectCommandsSynchronously() throws ExecutionException {
    List<String> result = new ArrayList<>();
    result.add(resolve(myExePath));
    for (TargetValue<String> parameter : myParameters) {
      result.add(resolve(parameter));
    }
    return result;
  }

  public @Nullable String getWorkingDirectory() throws ExecutionException {
    return myWorkingDirectory != null ? resolve(myWorkingDirectory) : null;
  }

  /** The variables as resolved on the target; unresolved ones are left out. */
  public @NotNull Map<String, String> getEnvironmentVariables() {
    Map<String, String> result = new LinkedHashMap<>();
    for (Map.Entry<String, TargetValue<String>> entry : myEnvironment.entrySet()) {
      try {
        result.put(entry.getKey(), resolve(entry.getValue()));
      }
      catch (ExecutionException ignored) {
        // a value that the target has not resolved is not passed
      }
    }
    return result;
  }

  public @NotNull Charset getCharset() {
    return myCharset;
  }

  public @NotNull String getCommandPresentation(@NotNull TargetEnvironment environment) throws ExecutionException {
    StringBuilder sb = new StringBuilder();
    for (String part : collectCommandsSynchronously()) {
      if (sb.length() > 0) sb.append(' ');
      sb.append(part.isEmpty() || part.contains(" ") ? '"' + part + '"' : part);
    }
    return sb.toString();
  }
}
