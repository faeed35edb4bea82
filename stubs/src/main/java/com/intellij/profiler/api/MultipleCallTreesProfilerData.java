// Stand-in for the host: MultipleCallTreesProfilerData, a profile made of several call trees, one a metric.
package com.intellij.profiler.api;

import org.jetbrains.annotations.NotNull;
import java.util.List;

public class MultipleCallTreesProfilerData {
  private final List<CallTreeBuildingData<?>> myCallTrees;

  public MultipleCallTreesProfilerData(@NotNull List<CallTreeBuildingData<?>> callTrees) {
    myCallTrees = List.copyOf(callTrees);
  }

  public @NotNull List<CallTreeBuildingData<?>> getCallTrees() {
    return myCallTrees;
  }
}
