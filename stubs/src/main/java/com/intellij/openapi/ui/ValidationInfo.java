// Stand-in for the host: ValidationInfo, a problem found in a form, with the component it is about.
package com.intellij.openapi.ui;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ValidationInfo {
  public final @Nls @NotNull String message;
  public final @Nullable JComponent component;
  public boolean warning;

  public ValidationInfo(@Nls @NotNull String message, @Nullable JComponent component) {
    this.message = message;
    this.component = component;
  }

  public ValidationInfo(@Nls @NotNull String message) {
    this(message, null);
  }

  public @NotNull ValidationInfo asWarning() {
    warning = true;
    return this;
  }
}
