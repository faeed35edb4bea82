/*
 * Renderer the UI can offer for choice under getName's label, with isApplicable deciding whether
 * it fits a value, which may be null.
 */
package com.selradex.dlv;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DlvValueRendererSelectableInUi extends DlvValueRenderer {
  @Nls
  @NotNull
  String getName();

  boolean isApplicable(@Nullable DlvXValue value);
}
