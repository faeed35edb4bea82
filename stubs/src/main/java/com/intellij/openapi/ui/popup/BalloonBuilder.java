// Stand-in for the host: BalloonBuilder, sets up and makes a Balloon.
package com.intellij.openapi.ui.popup;

import java.awt.Color;
import java.awt.Insets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BalloonBuilder {
  @NotNull BalloonBuilder setShadow(boolean shadow);

  @NotNull BalloonBuilder setAnimationCycle(int time);

  @NotNull BalloonBuilder setHideOnAction(boolean hideOnAction);

  @NotNull BalloonBuilder setHideOnKeyOutside(boolean hide);

  @NotNull BalloonBuilder setFillColor(@NotNull Color color);

  @NotNull BalloonBuilder setBorderInsets(@Nullable Insets insets);

  @NotNull Balloon createBalloon();
}
