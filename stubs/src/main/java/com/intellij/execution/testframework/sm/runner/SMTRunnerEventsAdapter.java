// Stand-in for the host: SMTRunnerEventsAdapter, a test run listener that overrides only what it needs.
package com.intellij.execution.testframework.sm.runner;

import org.jetbrains.annotations.NotNull;

public class SMTRunnerEventsAdapter implements SMTRunnerEventsListener {
  @Override
  public void onBeforeTestingFinished(@NotNull SMTestProxy.SMRootTestProxy testsRoot) {
  }
}
