// Stand-in for the host: SMTRunnerEventsListener, told of the progress of a test run.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public interface SMTRunnerEventsListener {
  Topic<SMTRunnerEventsListener> TEST_STATUS = new Topic<>("test status", SMTRunnerEventsListener.class);

  void onBeforeTestingFinished(@NotNull SMTestProxy.SMRootTestProxy testsRoot);
}
