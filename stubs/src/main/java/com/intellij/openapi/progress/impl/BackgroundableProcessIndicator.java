// Stand-in for the host: BackgroundableProcessIndicator, the indicator of a background task.
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import org.jetbrains.annotations.NotNull;

public class BackgroundableProcessIndicator extends ProgressIndicatorBase {
  public BackgroundableProcessIndicator(@NotNull Task.Backgroundable task) {
    setText(task.getTitle());
  }
}
