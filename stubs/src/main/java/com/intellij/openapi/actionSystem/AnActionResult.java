// Stand-in for the host: AnActionResult, how an action ended.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.Nullable;

public final class AnActionResult {
  public AnActionResult(@Nullable Throwable failure) {
  }
}
