// Stand-in for the host: how an item is shown in lists (text, location, icon).
package com.intellij.navigation;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public interface ItemPresentation {
  @Nullable
  String getPresentableText();

  @Nullable
  default String getLocationString() {
    return null;
  }

  @Nullable
  Icon getIcon(boolean unused);
}
