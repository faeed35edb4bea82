// Stand-in for the host: EmptyProgressIndicator, an indicator shown nowhere that still keeps its state.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ModalityState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EmptyProgressIndicator implements ProgressIndicator {
  private final ModalityState myModalityState;
  private volatile boolean myRunning;
  private volatile boolean myCanceled;
  private volatile String myText;
  private volatile String myText2;
  private volatile double myFraction;
  private volatile boolean myIndeterminate = true;

  public EmptyProgressIndicator() {
    this(ModalityState.defaultModalityState());
  }

  public EmptyProgressIndicator(@NotNull ModalityState modalityState) {
    myModalityState = modalityState;
  }

  @Override
  public void start() {
    myRunning = true;
  }

  @Override
  public void stop() {
    myRunning = false;
  }

  @Override
  public boolean isRunning() {
    return myRunning;
  }

  @Override
  public void cancel() {
    myCanceled = true;
  }

  @Override
  public boolean isCanceled() {
    return myCanceled;
  }

  @Override
  public void setText(@Nullable String text) {
    myText = text;
  }

  /**
   * This stub gives back the last text set, or null before any, while the platform's
   * EmptyProgressIndicator keeps no text.
   */
  @Override
  public @Nullable String getText() {
    return myText;
  }

  @Override
  public void setText2(@Nullable String text) {
    myText2 = text;
  }

  @Override
  public void setFraction(double fraction) {
    myFraction = fraction;
  }

  @Override
  public void setIndeterminate(boolean indeterminate) {
    myIndeterminate = indeterminate;
  }

  @Override
  public @NotNull ModalityState getModalityState() {
    return myModalityState;
  }

  @Override
  public void checkCanceled() throws ProcessCanceledException {
    if (myCanceled) throw new ProcessCanceledException();
  }
}
