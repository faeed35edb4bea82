// Stand-in for the host: DiagramExtras, data a diagram gives for its selected nodes.
package com.intellij.diagram.extras;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.List;

public class DiagramExtras<T> {
  public @Nullable Object getData(@NotNull String dataId, @NotNull List<DiagramNode<T>> list, @NotNull DiagramBuilder builder) {
    return null;
  }
}
