// Stand-in for the host: BrowserUtil, opens a URL in the system browser when there is a desktop.
package com.intellij.ide;

import com.intellij.openapi.diagnostic.Logger;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.net.URI;

import org.jetbrains.annotations.NotNull;

public final class BrowserUtil {
  private static final Logger LOG = Logger.getInstance(BrowserUtil.class);

  private BrowserUtil() {
  }

  /** Opens the URL in the desktop's browser; with none (no screen, no browser, or it failed) logs the URL it would open. */
  public static void browse(@NotNull String url) {
    if (!GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported()) {
      try {
        Desktop desktop = Desktop.getDesktop();
        if (desktop.isSupported(Desktop.Action.BROWSE)) {
          desktop.browse(URI.create(url));
          return;
        }
      }
      catch (Exception ignored) {
        // no browser available
      }
    }
    LOG.info("No browser; would open " + url);
  }
}
