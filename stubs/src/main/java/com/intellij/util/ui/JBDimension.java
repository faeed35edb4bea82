// Stand-in for the host: JBDimension, a size in unscaled pixels (no HiDPI scaling here).
package com.intellij.util.ui;

import java.awt.Dimension;

public class JBDimension extends Dimension {
  public JBDimension(int width, int height) {
    super(width, height);
  }
}
