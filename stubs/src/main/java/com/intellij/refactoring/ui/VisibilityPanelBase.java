// Stand-in for the host: the panel that chooses the visibility of a member in a refactoring dialog.
package com.intellij.refactoring.ui;

import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class VisibilityPanelBase<V> extends JPanel {
  public abstract @Nullable V getVisibility();

  public abstract void setVisibility(@Nullable V visibility);

  public void addListener(@NotNull ChangeListener listener) {
    listenerList.add(ChangeListener.class, listener);
  }
}
