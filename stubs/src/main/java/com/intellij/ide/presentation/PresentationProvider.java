// Stand-in for the host: PresentationProvider, the name, icon and kind name of an object for display.
package com.intellij.ide.presentation;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public abstract class PresentationProvider<T> {
  public @Nullable String getName(T t) {
    return null;
  }

  public @Nullable Icon getIcon(T t) {
    return null;
  }

  public @Nullable String getTypeName(T t) {
    return null;
  }
}
