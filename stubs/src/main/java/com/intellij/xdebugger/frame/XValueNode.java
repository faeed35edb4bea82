// Stand-in for the host: XValueNode, a tree node that is told how its value looks.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import javax.swing.Icon;

public interface XValueNode {
  void setPresentation(@Nullable Icon icon, @NotNull XValuePresentation presentation, boolean hasChildren);

  void setPresentation(@Nullable Icon icon, @Nullable String type, @NotNull String value, boolean hasChildren);

  boolean isObsolete();
}
