// Stand-in for the host: JBPopupListener, told when a popup or balloon is shown or closed.
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.NotNull;

public interface JBPopupListener {
  default void onClosed(@NotNull LightweightWindowEvent event) {
  }
}
