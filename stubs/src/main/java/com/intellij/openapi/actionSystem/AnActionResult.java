// Stand-in for the host: AnActionResult, how an action ended.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.Nullable;

public final class AnActionResult {
  private final Throwable myFailure;

  public AnActionResult(@Nullable Throwable failure) {
    myFailure = failure;
  }

  public boolean isPerformed() {
    return myFailure == null;
  }

  public @Nullable Throwable getFailureCause() {
    return myFailure;
  }
}
