// Stand-in for the host: Sdk, a development kit registered in the host.
package com.intellij.openapi.projectRoots;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Sdk {
  @NotNull String getName();

  @Nullable String getHomePath();
}
