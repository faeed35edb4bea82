// Stand-in for the host: lets index reads run while indexing; this host indexes on demand, so they just run.
package com.intellij.util.indexing;

import com.intellij.openapi.util.ThrowableComputable;

import org.jetbrains.annotations.NotNull;

public enum DumbModeAccessType {
  RELIABLE_DATA_ONLY;

  public <T, E extends Throwable> T ignoreDumbMode(@NotNull ThrowableComputable<T, E> computable) throws E {
    return computable.compute();
  }
}
