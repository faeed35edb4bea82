// Stand-in for the host: ColoredTextContainer, something that shows text made of styled fragments.
package com.intellij.ui;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ColoredTextContainer {
  void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes);

  void setIcon(@Nullable Icon icon);
}
