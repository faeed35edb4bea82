// Stand-in for the host: ProgressIndicatorEx, an indicator that passes its state changes on to delegates.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;

public interface ProgressIndicatorEx extends ProgressIndicator {
  void addStateDelegate(@NotNull ProgressIndicatorEx delegate);
}
