// Stand-in for the host: IconLoader, icons from resources (SVG files, which the stand-in host draws as blank 16x16 icons).
package com.intellij.openapi.util;

import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;
import java.util.function.Supplier;

import javax.swing.Icon;

import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IconLoader {
  private static final Logger LOG = Logger.getInstance(IconLoader.class);

  private IconLoader() {
  }

  /** The icon at the resource path (relative to the class loader's root); a missing one is logged and drawn blank. */
  public static @NotNull Icon getIcon(@NotNull String path, @NotNull Class<?> aClass) {
    Icon icon = findIcon(path, aClass);
    if (icon == null) {
      LOG.warn("Icon cannot be found in '" + path + "', class " + aClass.getName());
      return new ResourceIcon(path);
    }
    return icon;
  }

  public static @Nullable Icon findIcon(@NotNull String path, @NotNull Class<?> aClass) {
    URL url = aClass.getResource(path.startsWith("/") ? path : "/" + path);
    return url == null ? null : new ResourceIcon(path);
  }

  /** An icon made by {@code producer} when it is first needed. */
  public static @NotNull Icon createLazy(@NotNull Supplier<? extends Icon> producer) {
    return new Icon() {
      private Icon myIcon;

      private synchronized Icon get() {
        if (myIcon == null) myIcon = producer.get();
        return myIcon;
      }

      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
        get().paintIcon(c, g, x, y);
      }

      @Override
      public int getIconWidth() {
        return get().getIconWidth();
      }

      @Override
      public int getIconHeight() {
        return get().getIconHeight();
      }
    };
  }

  private static final class ResourceIcon implements Icon {
    private final String myPath;

    ResourceIcon(@NotNull String path) {
      myPath = path;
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
      return myPath;
    }
  }
}
