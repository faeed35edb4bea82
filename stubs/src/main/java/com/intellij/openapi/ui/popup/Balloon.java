// Stand-in for the host: Balloon, a light popup pointing at a place.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.ui.awt.RelativePoint;
import org.jetbrains.annotations.NotNull;

public interface Balloon extends Disposable {
  void show(@NotNull RelativePoint target, @NotNull Position preferredPosition);

  void hide();

  void revalidate();

  void addListener(@NotNull JBPopupListener listener);

  enum Position {
    below, above, atLeft, atRight
  }
}
