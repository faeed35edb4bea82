// Stand-in for the host: BrowserUtil, opens a URL in the system browser when there is a desktop.
package com.intellij.ide;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.net.URI;

import org.jetbrains.annotations.NotNull;

public final class BrowserUtil {
  private BrowserUtil() {
  }

  public static void browse(@NotNull String url) {
    if (GraphicsEnvironment.isHeadless() || !Desktop.isDesktopSupported()) return;
    try {
      Desktop desktop = Desktop.getDesktop();
      if (desktop.isSupported(Desktop.Action.BROWSE)) desktop.browse(URI.create(url));
    }
    catch (Exception ignored) {
      // no browser available
    }
  }
}
