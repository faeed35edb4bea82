// Stand-in for the host: ProgressIndicatorListener, told when an indicator is cancelled or stopped.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.wm.ex.ProgressIndicatorEx;
import org.jetbrains.annotations.NotNull;

public interface ProgressIndicatorListener {
  default void cancelled() {
  }

  default void stopped() {
  }

  default void installToProgress(@NotNull ProgressIndicatorEx progress) {
    progress.addStateDelegate(new ProgressIndicatorBase() {
      @Override
      public void cancel() {
        super.cancel();
        cancelled();
      }

      @Override
      public void stop() {
        super.stop();
        stopped();
      }
    });
  }
}
