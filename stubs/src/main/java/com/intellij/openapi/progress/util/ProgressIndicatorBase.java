// Stand-in for the host: ProgressIndicatorBase, a plain indicator that tells its delegates of each change.
package com.intellij.openapi.progress.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.wm.ex.ProgressIndicatorEx;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProgressIndicatorBase extends EmptyProgressIndicator implements ProgressIndicatorEx {
  private final List<ProgressIndicatorEx> myDelegates = new CopyOnWriteArrayList<>();

  public ProgressIndicatorBase() {
  }

  /**
   * Here the delegate is just appended, even a second time, and gets none of the current state,
   * while the platform's addStateDelegate first copies its state into the delegate and throws on a
   * duplicate.
   */
  @Override
  public void addStateDelegate(@NotNull ProgressIndicatorEx delegate) {
    myDelegates.add(delegate);
  }

  @Override
  public void start() {
    super.start();
    for (ProgressIndicatorEx delegate : myDelegates) delegate.start();
  }

  @Override
  public void stop() {
    super.stop();
    for (ProgressIndicatorEx delegate : myDelegates) delegate.stop();
  }

  @Override
  public void cancel() {
    super.cancel();
    for (ProgressIndicatorEx delegate : myDelegates) delegate.cancel();
  }

  @Override
  public void setText(@Nullable String text) {
    super.setText(text);
    for (ProgressIndicatorEx delegate : myDelegates) delegate.setText(text);
  }

  @Override
  public void setText2(@Nullable String text) {
    super.setText2(text);
    for (ProgressIndicatorEx delegate : myDelegates) delegate.setText2(text);
  }

  @Override
  public void setFraction(double fraction) {
    super.setFraction(fraction);
    for (ProgressIndicatorEx delegate : myDelegates) delegate.setFraction(fraction);
  }

  @Override
  public void setIndeterminate(boolean indeterminate) {
    super.setIndeterminate(indeterminate);
    for (ProgressIndicatorEx delegate : myDelegates) delegate.setIndeterminate(indeterminate);
  }
}
