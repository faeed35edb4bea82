// Stand-in for the host: SMTRunnerConsoleProperties, the console settings of a test run whose output carries service messages.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.testframework.TestConsoleProperties;
import org.jetbrains.annotations.NotNull;

public class SMTRunnerConsoleProperties extends TestConsoleProperties {
  public SMTRunnerConsoleProperties(@NotNull RunConfiguration configuration, @NotNull String testFrameworkName, @NotNull Executor executor) {
    super(configuration.getProject());
  }
}
