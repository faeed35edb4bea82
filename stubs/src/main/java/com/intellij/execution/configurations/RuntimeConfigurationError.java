// Stand-in for the host: RuntimeConfigurationError, a run configuration problem that stops the run.
package com.intellij.execution.configurations;

public class RuntimeConfigurationError extends RuntimeConfigurationException {
  private final Runnable myQuickFix;

  public RuntimeConfigurationError(String message) {
    this(message, null);
  }

  public RuntimeConfigurationError(String message, Runnable quickFix) {
    super(message);
    myQuickFix = quickFix;
  }
}
