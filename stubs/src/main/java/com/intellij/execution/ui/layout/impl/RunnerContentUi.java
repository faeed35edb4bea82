// Stand-in for the host: RunnerContentUi, the run tool window's tab layout.
package com.intellij.execution.ui.layout.impl;

import com.intellij.openapi.util.Key;

public final class RunnerContentUi {
  public static final Key<Boolean> LIGHTWEIGHT_CONTENT_MARKER = Key.create("LightweightContent");

  private RunnerContentUi() {
  }
}
