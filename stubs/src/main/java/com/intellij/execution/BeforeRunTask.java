// Stand-in for the host: BeforeRunTask, a task run before a configuration starts.
package com.intellij.execution;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public abstract class BeforeRunTask<T extends BeforeRunTask<?>> implements Cloneable {
  private final Key<T> myProviderId;
  private boolean myIsEnabled;

  protected BeforeRunTask(@NotNull Key<T> providerId) {
    myProviderId = providerId;
  }

  public boolean isEnabled() {
    return myIsEnabled;
  }

  public void setEnabled(boolean isEnabled) {
    myIsEnabled = isEnabled;
  }
}
