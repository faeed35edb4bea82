// Stand-in for the host: StatusText, the text a list or table shows when it is empty.
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

public class StatusText {
  private @NotNull String myText = "";

  public @NotNull String getText() {
    return myText;
  }

  public @NotNull StatusText setText(@NotNull String text) {
    myText = text;
    return this;
  }
}
