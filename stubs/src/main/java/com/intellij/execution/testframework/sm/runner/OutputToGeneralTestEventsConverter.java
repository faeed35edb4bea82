// Stand-in for the host: OutputToGeneralTestEventsConverter, turns the service messages in a test run's output into test events.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.openapi.util.Key;
import jetbrains.buildServer.messages.serviceMessages.ServiceMessage;
import jetbrains.buildServer.messages.serviceMessages.ServiceMessageVisitor;
import org.jetbrains.annotations.NotNull;

import java.text.ParseException;

public class OutputToGeneralTestEventsConverter {
  public OutputToGeneralTestEventsConverter(@NotNull String testFrameworkName, @NotNull TestConsoleProperties consoleProperties) {
  }

  /** True if the text was a service message, which the visitor was then given. */
  public boolean processServiceMessages(@NotNull String text, Key<?> outputType, ServiceMessageVisitor visitor) throws ParseException {
    ServiceMessage message = ServiceMessage.parse(text);
    if (message == null) return false;
    if (visitor != null) message.visit(visitor);
    return true;
  }

  /** Called when the run ends; nothing is buffered here, so there is nothing left to send. */
  public synchronized void finishTesting() {
  }
}
