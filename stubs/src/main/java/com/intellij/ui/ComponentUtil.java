// Stand-in for the host: ComponentUtil, Swing component helpers.
package com.intellij.ui;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

public final class ComponentUtil {
  private ComponentUtil() {
  }

  public static @Nullable Window getWindow(@Nullable Component component) {
    if (component == null) return null;
    return component instanceof Window ? (Window)component : SwingUtilities.getWindowAncestor(component);
  }
}
