// Stand-in for the host: TargetProgressIndicator, where preparing a run target reports its progress.
package com.intellij.execution.target;

import org.jetbrains.annotations.NotNull;

public interface TargetProgressIndicator {
  TargetProgressIndicator EMPTY = new TargetProgressIndicator() {
    @Override
    public void addText(@NotNull String text, @NotNull com.intellij.openapi.util.Key<?> key) {
    }

    @Override
    public boolean isCanceled() {
      return false;
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isStopped() {
      return false;
    }

    @Override
    public void stopWithErrorMessage(@NotNull String text) {
    }
  };

  void addText(@NotNull String text, @NotNull com.intellij.openapi.util.Key<?> key);

  boolean isCanceled();

  void stop();

  boolean isStopped();

  void stopWithErrorMessage(@NotNull String text);
}
