// Stand-in for the host: IconUtil, common icons.
package com.intellij.util;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class IconUtil {
  private IconUtil() {
  }

  public static @NotNull Icon getAddIcon() {
    return AllIcons.General.Add;
  }
}
