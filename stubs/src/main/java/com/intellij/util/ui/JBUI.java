// Stand-in for the host: JBUI, sizes, insets, borders and panels (unscaled: the scale is 1).
package com.intellij.util.ui;

import com.intellij.util.ui.components.BorderLayoutPanel;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JBUI {
  private JBUI() {
  }

  /**
   * Returns the value unscaled in this stub. IntelliJ's JBUI.scale multiplies it by the IDE scale
   * factor, so 10 gives 20 at 200%.
   */
  public static int scale(int value) {
    return value;
  }

  public static @NotNull Dimension size(int width, int height) {
    return new JBDimension(width, height);
  }

  /**
   * Gives plain Insets with the raw value, where IntelliJ's JBUI.insets gives JBInsets scaled for
   * the screen.
   */
  public static @NotNull Insets insets(int all) {
    return new Insets(all, all, all, all);
  }

  public static @NotNull Insets emptyInsets() {
    return new Insets(0, 0, 0, 0);
  }

  /**
   * Each border here keeps its offsets unscaled, whereas IntelliJ's JBUI.Borders returns borders
   * whose offsets are scaled.
   */
  public static final class Borders {
    private Borders() {
    }

    public static @NotNull EmptyBorder empty() {
      return new EmptyBorder(0, 0, 0, 0);
    }

    public static @NotNull EmptyBorder empty(int offsets) {
      return new EmptyBorder(offsets, offsets, offsets, offsets);
    }

    public static @NotNull EmptyBorder empty(int topAndBottom, int leftAndRight) {
      return new EmptyBorder(topAndBottom, leftAndRight, topAndBottom, leftAndRight);
    }

    public static @NotNull EmptyBorder empty(int top, int left, int bottom, int right) {
      return new EmptyBorder(top, left, bottom, right);
    }

    public static @NotNull EmptyBorder emptyBottom(int offset) {
      return new EmptyBorder(0, 0, offset, 0);
    }

    public static @NotNull EmptyBorder emptyLeft(int offset) {
      return new EmptyBorder(0, offset, 0, 0);
    }

    public static @NotNull EmptyBorder emptyRight(int offset) {
      return new EmptyBorder(0, 0, 0, offset);
    }

    /** The two borders as one; {@code source} is the outer one when {@code outer} is set. */
    public static @Nullable Border merge(@Nullable Border source, @Nullable Border extra, boolean outer) {
      if (source == null) return extra;
      if (extra == null) return source;
      return outer ? BorderFactory.createCompoundBorder(extra, source) : BorderFactory.createCompoundBorder(source, extra);
    }
  }

  public static final class Panels {
    private Panels() {
    }

    public static @NotNull BorderLayoutPanel simplePanel() {
      return new BorderLayoutPanel();
    }
  }
}
