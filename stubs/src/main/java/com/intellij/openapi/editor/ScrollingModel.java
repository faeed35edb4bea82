// Stand-in for the host: ScrollingModel, the scroll position of an editor.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public interface ScrollingModel {
  void scrollToCaret(@NotNull ScrollType scrollType);

  int getVerticalScrollOffset();

  void scrollVertically(int scrollOffset);
}
