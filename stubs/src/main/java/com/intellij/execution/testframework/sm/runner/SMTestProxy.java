// Stand-in for the host: SMTestProxy, a test or suite of a test run's tree, with its children, state and duration.
package com.intellij.execution.testframework.sm.runner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMTestProxy {
  private final String myName;
  private final List<SMTestProxy> myChildren = new CopyOnWriteArrayList<>();
  private volatile boolean myFinished;
  private volatile boolean myFailed;
  private volatile boolean myIgnored;
  private Long myDuration;

  public SMTestProxy(@NotNull String testName) {
    myName = testName;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull List<SMTestProxy> getChildren() {
    return myChildren;
  }

  public void addChild(@NotNull SMTestProxy child) {
    myChildren.add(child);
  }

  public void setFinished() {
    myFinished = true;
  }

  public void setTestFailed() {
    myFailed = true;
  }

  public void setTestIgnored() {
    myIgnored = true;
  }

  /** Failed itself or has a failed test under it. */
  public boolean isDefect() {
    if (myFailed) return true;
    for (SMTestProxy child : myChildren) {
      if (child.isDefect()) return true;
    }
    return false;
  }

  public boolean isIgnored() {
    return myIgnored;
  }

  /** Finished without a failure under it and not skipped. */
  public boolean isPassed() {
    return myFinished && !myIgnored && !isDefect();
  }

  public void setDuration(long duration) {
    myDuration = duration;
  }

  public @Nullable Long getDuration() {
    return myDuration;
  }

  /** The root of a test run's tree. */
  public static class SMRootTestProxy extends SMTestProxy {
    public SMRootTestProxy() {
      super("[root]");
    }
  }
}
