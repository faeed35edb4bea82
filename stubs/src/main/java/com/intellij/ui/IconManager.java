// Stand-in for the host: IconManager, loads icons; without a renderer an icon is a blank 16x16 that knows its source.
package com.intellij.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IconManager {
  private static final IconManager INSTANCE = new IconManager();

  protected IconManager() {
  }

  public static @NotNull IconManager getInstance() {
    return INSTANCE;
  }

  public @NotNull Icon getPlatformIcon(@NotNull PlatformIcons id) {
    return new PlaceholderIcon("platform:" + id.name());
  }

  public @NotNull Icon loadRasterizedIcon(@NotNull String path, @NotNull ClassLoader classLoader, int cacheKey, int flags) {
    return load(path, classLoader);
  }

  public @NotNull Icon loadRasterizedIcon(@NotNull String path, @NotNull String expUIPath, @NotNull ClassLoader classLoader,
                                          int cacheKey, int flags) {
    return load(path, classLoader);
  }

  /** PNG and GIF resources are loaded as images; other formats (SVG) give a placeholder of the usual size. */
  static @NotNull Icon load(@NotNull String path, @Nullable ClassLoader classLoader) {
    String resource = path.startsWith("/") ? path.substring(1) : path;
    URL url = classLoader == null ? null : classLoader.getResource(resource);
    if (url != null && (resource.endsWith(".png") || resource.endsWith(".gif"))) {
      Image image = Toolkit.getDefaultToolkit().createImage(url);
      return new ImageIcon(image, path);
    }
    return new PlaceholderIcon(url != null ? url.toString() : path);
  }

  /** A blank 16x16 icon named after its source. */
  static final class PlaceholderIcon implements Icon {
    private final String mySource;

    PlaceholderIcon(@NotNull String source) {
      mySource = source;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
      return 16;
    }

    @Override
    public int getIconHeight() {
      return 16;
    }

    @Override
    public String toString() {
      return mySource;
    }
  }
}
