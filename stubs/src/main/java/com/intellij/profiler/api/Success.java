// Stand-in for the host: Success, a parsed profiler dump's data.
package com.intellij.profiler.api;

import org.jetbrains.annotations.NotNull;

public final class Success extends ProfilerDumpFileParsingResult {
  private final MultipleCallTreesProfilerData myData;

  public Success(@NotNull MultipleCallTreesProfilerData data) {
    myData = data;
  }

  public @NotNull MultipleCallTreesProfilerData getData() {
    return myData;
  }
}
