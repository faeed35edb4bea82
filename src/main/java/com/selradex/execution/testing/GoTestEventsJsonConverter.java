/*
 * Turns go test JSON output into IntelliJ test-runner events. Each raw line is passed to a
 * GoTestJsonEventsProcessor, which calls back into the lambda built in the constructor with
 * service messages that the base converter then parses. A manual duration strategy is announced
 * once, before the first such message. A message-bus listener copies the processor's total time
 * onto the root node just before testing finishes. finishTesting resets the processor before the
 * base class finishes.
 */
package com.selradex.execution.testing;

import com.selradex.GoOsManager;
import com.selradex.testing.GoTestJsonEventsProcessor;
import com.selradex.testing.OutputType;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter;
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsAdapter;
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsListener;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.util.messages.MessageBusConnection;

import java.text.ParseException;
import java.util.concurrent.atomic.AtomicBoolean;

import jetbrains.buildServer.messages.serviceMessages.ServiceMessageVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTestEventsJsonConverter extends OutputToGeneralTestEventsConverter
  implements GoTestEventsConverterBase {
  /**
   * Parses the JSON lines, and reports the total run time that is read when testing finishes.
   */
  private final GoTestJsonEventsProcessor myEventsProcessor;

  public GoTestEventsJsonConverter(@NotNull String frameworkName,
                                   @NotNull String defaultImportPath,
                                   @NotNull TestConsoleProperties consoleProperties) {
    super(frameworkName, consoleProperties);
    // True only on Windows with the PTY registry flag on; it is passed to the processor along with
    // the split-lines flag.
    boolean isWindowsWithPty = GoOsManager.isWindows() && Registry.is("go.run.processes.with.pty");
    // Shared by every callback invocation, so the duration-strategy message is sent at most once
    // per converter.
    AtomicBoolean durationStrategySet = new AtomicBoolean(false);
    myEventsProcessor = new GoTestJsonEventsProcessor(defaultImportPath,
                                                      (message, outputType, visitor) -> {
                                                        try {
                                                          // switch to manual durations once, before the first message
                                                          if (!durationStrategySet.getAndSet(true)) {
                                                            // getAndSet returns false only on the first call, so
                                                            // this message comes before everything else the
                                                            // processor emits.
                                                            super.processServiceMessages(
                                                              "##teamcity[enteredTheMatrix durationStrategy='manual']",
                                                              ProcessOutputTypes.STDOUT, visitor);
                                                          }
                                                          // Calls the base implementation directly, because
                                                          // going through this class's override would route
                                                          // the message back into the processor.
                                                          return super.processServiceMessages(message.asString(),
                                                                                              convert(outputType),
                                                                                              visitor);
                                                        }
                                                        catch (ParseException e) {
                                                          // The ParseException is rethrown unchecked, with the
                                                          // original as its cause.
                                                          throw new RuntimeException(e);
                                                        }
                                                      },
                                                      Registry.is("go.testing.handle.split.lines"),
                                                      isWindowsWithPty);

    // The connection is tied to consoleProperties as its parent disposable, and it is also closed
    // explicitly below.
    MessageBusConnection connection = consoleProperties.getProject().getMessageBus().connect(consoleProperties);
    connection.subscribe(SMTRunnerEventsListener.TEST_STATUS, new SMTRunnerEventsAdapter() {
      @Override
      public void onBeforeTestingFinished(@NotNull SMTestProxy.SMRootTestProxy testsRoot) {
        // When this is null, the root duration is left unchanged.
        Double totalTimeSeconds = myEventsProcessor.getTotalTimeSeconds();
        if (totalTimeSeconds != null) {
          // Converts seconds to milliseconds, truncated by the cast: 2.3456 s becomes 2345 ms.
          testsRoot.setDuration((long)(1000*totalTimeSeconds));
        }
        // Unsubscribing here stops this listener from reacting to events from other runs on the
        // project bus.
        connection.disconnect();
      }
    });
  }

  @Override
  public boolean processServiceMessages(@NotNull String text, Key<?> outputType, ServiceMessageVisitor visitor) {
    // Raw output enters here, and the processor decides which service messages to emit through the
    // constructor's callback.
    return myEventsProcessor.processLine(text, convert(outputType), visitor);
  }

  @Override
  public synchronized void finishTesting() {
    // The processor is reset first, so none of its state outlives the run once the base class
    // finishes.
    myEventsProcessor.clearState();
    super.finishTesting();
  }

  private static Key<?> convert(@Nullable OutputType type) {
    // Any type other than STDERR or SYSTEM, including null, maps to STDOUT.
    return type == OutputType.STDERR ? ProcessOutputTypes.STDERR : type == OutputType.SYSTEM ? ProcessOutputTypes.SYSTEM : ProcessOutputTypes.STDOUT;
  }

  /**
   * This is the inverse mapping with the same fallback: null or any other key becomes
   * OutputType.STDOUT.
   */
  private static OutputType convert(@Nullable Key<?> type) {
    return type == ProcessOutputTypes.STDERR ? OutputType.STDERR : type == ProcessOutputTypes.SYSTEM ? OutputType.SYSTEM : OutputType.STDOUT;
  }
}
