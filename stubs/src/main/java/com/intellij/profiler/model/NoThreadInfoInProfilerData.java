// Stand-in for the host: NoThreadInfoInProfilerData, the thread of samples whose thread is not known.
package com.intellij.profiler.model;

public final class NoThreadInfoInProfilerData {
  public static final NoThreadInfoInProfilerData INSTANCE = new NoThreadInfoInProfilerData();

  private NoThreadInfoInProfilerData() {
  }
}
