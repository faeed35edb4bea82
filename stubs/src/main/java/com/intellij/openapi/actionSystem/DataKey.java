// Stand-in for the host: DataKey, a typed name of data that a DataContext gives.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DataKey<T> {
  private final String myName;

  private DataKey(@NotNull String name) {
    myName = name;
  }

  /**
   * Makes a new key on each call; the host's create returns one shared key per name.
   */
  public static <T> @NotNull DataKey<T> create(@NotNull String name) {
    return new DataKey<>(name);
  }

  public @NotNull String getName() {
    return myName;
  }

  public boolean is(@NotNull String dataId) {
    return myName.equals(dataId);
  }

  @SuppressWarnings("unchecked")
  public @Nullable T getData(@NotNull DataContext dataContext) {
    return (T)dataContext.getData(myName);
  }

  @Override
  public String toString() {
    return myName;
  }
}
