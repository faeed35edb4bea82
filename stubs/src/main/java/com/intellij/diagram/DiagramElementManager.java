// Stand-in for the host: DiagramElementManager, what a diagram shows of its elements.
package com.intellij.diagram;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.ui.SimpleColoredText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DiagramElementManager<T> {
  @Nullable T findInDataContext(@NotNull DataContext context);

  boolean isAcceptableAsNode(@Nullable Object element);

  @Nullable String getElementTitle(T element);

  @Nullable SimpleColoredText getItemName(@Nullable Object element, @NotNull DiagramBuilder builder);

  @Nullable String getNodeTooltip(T element);
}
