// Stand-in for the host: ContributedConfigurationsList, the configurations a run target holds, found by their class.
package com.intellij.execution.target;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContributedConfigurationsList<C> {
  private final List<C> myConfigs = new CopyOnWriteArrayList<>();

  public void addConfig(@NotNull C config) {
    myConfigs.add(config);
  }

  public <T extends C> @Nullable T findByType(@NotNull Class<T> type) {
    for (C config : myConfigs) {
      if (type.isInstance(config)) return type.cast(config);
    }
    return null;
  }
}
