package com.selradex.util;

import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetProgressIndicator;
import com.intellij.execution.target.local.LocalTargetEnvironment;
import com.intellij.execution.target.local.LocalTargetEnvironmentRequest;
import org.jetbrains.annotations.NotNull;

/**
 * A run on this machine; in console mode (Windows) the process gets a console of its own.
 */
public class GoLocalEnvironmentRequest extends LocalTargetEnvironmentRequest {
  private final boolean myConsoleMode;

  public GoLocalEnvironmentRequest() {
    this(false);
  }

  public GoLocalEnvironmentRequest(boolean consoleMode) {
    myConsoleMode = consoleMode;
  }

  public boolean isConsoleMode() {
    return myConsoleMode;
  }

  @NotNull
  @Override
  public TargetEnvironment prepareEnvironment(@NotNull TargetProgressIndicator progressIndicator) {
    return new GoLocalRemoteEnvironment(this);
  }

  /**
   * The prepared local environment, which knows whether processes run in console mode.
   */
  public static class GoLocalRemoteEnvironment extends LocalTargetEnvironment {
    private final boolean myConsoleMode;

    public GoLocalRemoteEnvironment(@NotNull GoLocalEnvironmentRequest request) {
      super(request);
      myConsoleMode = request.isConsoleMode();
    }

    public boolean isConsoleMode() {
      return myConsoleMode;
    }
  }
}
