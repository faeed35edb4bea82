// Stand-in for the host: PanelGridBuilder, builds a panel of rows one under another.
package com.intellij.openapi.ui.panel;

import org.jetbrains.annotations.NotNull;

public interface PanelGridBuilder extends PanelBuilder {
  /** Adds a row. */
  @NotNull PanelGridBuilder add(@NotNull PanelBuilder builder);

  /** Lets the rows take the extra width of the panel. */
  @NotNull PanelGridBuilder resize();
}
