// Stand-in for the host: SMTestProxy, a test or suite of a test run, with its duration.
package com.intellij.execution.testframework.sm.runner;

import org.jetbrains.annotations.Nullable;

public class SMTestProxy {
  private Long myDuration;

  public void setDuration(long duration) {
    myDuration = duration;
  }

  public @Nullable Long getDuration() {
    return myDuration;
  }

  /** The root of a test run's tree. */
  public static class SMRootTestProxy extends SMTestProxy {
  }
}
