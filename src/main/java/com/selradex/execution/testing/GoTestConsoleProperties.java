/*
 * Console properties for Go test runs, whose converter reads go test -json output as test events.
 * The default import path given at construction is passed to every converter these properties
 * create.
 */
package com.selradex.execution.testing;

import com.intellij.execution.Executor;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.sm.SMCustomMessagesParsing;
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;

import org.jetbrains.annotations.NotNull;

/**
 * Console properties of a Go test run: the output is read as go test -json events.
 */
public class GoTestConsoleProperties extends SMTRunnerConsoleProperties implements SMCustomMessagesParsing {
  /**
   * Given unchanged to each converter that createTestEventsConverter makes.
   */
  @NotNull private final String myDefaultImportPath;

  public GoTestConsoleProperties(@NotNull GoTestRunConfiguration configuration,
                                 @NotNull Executor executor,
                                 @NotNull String frameworkName,
                                 @NotNull String defaultImportPath) {
    super(configuration, frameworkName, executor);
    myDefaultImportPath = defaultImportPath;
  }

  @NotNull
  @Override
  public OutputToGeneralTestEventsConverter createTestEventsConverter(@NotNull String testFrameworkName,
                                                                     @NotNull TestConsoleProperties consoleProperties) {
    // Each call makes a new converter, passing on the framework name and the given console
    // properties.
    return new GoTestEventsJsonConverter(testFrameworkName, myDefaultImportPath, consoleProperties);
  }
}
