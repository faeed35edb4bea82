// Stand-in for the host: DiagramNode, a node of a diagram standing for an element.
package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import javax.swing.Icon;

public interface DiagramNode<T> {
  @NotNull T getIdentifyingElement();

  @Nullable String getTooltip();

  @Nullable Icon getIcon();
}
