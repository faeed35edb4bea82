// Stand-in for the host: ChooseByNameModel, the names and elements a "choose by name" popup offers.
package com.intellij.ide.util.gotoByName;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChooseByNameModel {
  @NotNull String getPromptText();

  @Nullable String getCheckBoxName();

  /** The names to offer; {@code checkBoxState} widens the search when set. */
  String @NotNull [] getNames(boolean checkBoxState);

  /** The elements with the name; {@code checkBoxState} as in {@link #getNames}. */
  @NotNull List<?> getElementsByName(@NotNull String name, boolean checkBoxState);

  @Nullable String getElementName(@NotNull Object element);
}
