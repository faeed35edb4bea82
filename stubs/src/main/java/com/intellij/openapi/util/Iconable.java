// Stand-in for the host: Iconable, an object with an icon that depends on flags.
package com.intellij.openapi.util;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public interface Iconable {
  int ICON_FLAG_VISIBILITY = 0x0001;

  @Nullable Icon getIcon(int flags);
}
