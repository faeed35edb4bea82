// Stand-in for the host: Failure, why a profiler dump could not be parsed.
package com.intellij.profiler.api;

import org.jetbrains.annotations.NotNull;

public final class Failure extends ProfilerDumpFileParsingResult {
  private final String myErrorMessage;

  public Failure(@NotNull String errorMessage) {
    myErrorMessage = errorMessage;
  }

  public @NotNull String getErrorMessage() {
    return myErrorMessage;
  }
}
