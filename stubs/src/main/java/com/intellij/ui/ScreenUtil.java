// Stand-in for the host: ScreenUtil, screen geometry.
package com.intellij.ui;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;

import org.jetbrains.annotations.NotNull;

public final class ScreenUtil {
  private ScreenUtil() {
  }

  /** The bounds of the screen that holds the point (the first screen when none does; empty when headless). */
  public static @NotNull Rectangle getScreenRectangle(@NotNull Point point) {
    if (GraphicsEnvironment.isHeadless()) return new Rectangle();
    GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
    for (GraphicsDevice device : devices) {
      GraphicsConfiguration configuration = device.getDefaultConfiguration();
      if (configuration.getBounds().contains(point)) return configuration.getBounds();
    }
    return devices.length > 0 ? devices[0].getDefaultConfiguration().getBounds() : new Rectangle();
  }
}
