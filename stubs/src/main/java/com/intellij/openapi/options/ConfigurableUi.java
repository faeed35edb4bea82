// Stand-in for the host: ConfigurableUi, the form of a ConfigurableBase, bound to a settings object.
package com.intellij.openapi.options;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ConfigurableUi<S> {
  void reset(@NotNull S settings);

  boolean isModified(@NotNull S settings);

  void apply(@NotNull S settings) throws ConfigurationException;

  @NotNull JComponent getComponent();

  default @Nullable JComponent getPreferredFocusedComponent() {
    return null;
  }
}
