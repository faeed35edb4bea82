// Stand-in for the host: ContentManagerListener, told about tab changes.
package com.intellij.ui.content;

import org.jetbrains.annotations.NotNull;

public interface ContentManagerListener {
  default void selectionChanged(@NotNull ContentManagerEvent event) {
  }
}
