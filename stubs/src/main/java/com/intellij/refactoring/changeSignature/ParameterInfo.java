// Stand-in for the host: a parameter as the change signature refactoring sees it (name, type text, old position).
package com.intellij.refactoring.changeSignature;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ParameterInfo {
  /** The old index of a parameter that is new. */
  int NEW_PARAMETER = -1;

  String getName();

  int getOldIndex();

  /** The value passed for a new parameter at the call sites. */
  @Nullable String getDefaultValue();

  void setName(@NotNull String name);

  String getTypeText();

  boolean isUseAnySingleVariable();

  void setUseAnySingleVariable(boolean useAnySingleVariable);
}
