// Stand-in for the host: ToolWindowAnchor, the side of the frame a tool window is docked at.
package com.intellij.openapi.wm;

import org.jetbrains.annotations.NotNull;

public final class ToolWindowAnchor {
  public static final ToolWindowAnchor LEFT = new ToolWindowAnchor("left");
  public static final ToolWindowAnchor BOTTOM = new ToolWindowAnchor("bottom");

  private final String myText;

  private ToolWindowAnchor(@NotNull String text) {
    myText = text;
  }

  @Override
  public String toString() {
    return myText;
  }
}
