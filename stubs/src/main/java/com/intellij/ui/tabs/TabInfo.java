// Stand-in for the host: TabInfo, one tab of a tabbed pane: its title.
package com.intellij.ui.tabs;

import org.jetbrains.annotations.NotNull;

public class TabInfo {
  private final String myText;

  public TabInfo(@NotNull String text) {
    myText = text;
  }

  public @NotNull String getText() {
    return myText;
  }
}
