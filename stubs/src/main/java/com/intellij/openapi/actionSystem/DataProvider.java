// Stand-in for the host: DataProvider, a component that answers data requests by data id.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataProvider {
  @Nullable Object getData(@NotNull @NonNls String dataId);
}
