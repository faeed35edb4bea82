// Stand-in for the host: TestModeFlags, flags that tests set to switch behaviour, each kept until its disposable is disposed.
package com.intellij.testFramework;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TestModeFlags {
  private static final Map<Key<?>, Object> ourFlags = new ConcurrentHashMap<>();

  private TestModeFlags() {
  }

  public static <T> void set(@NotNull Key<T> key, @NotNull T value, @NotNull Disposable disposable) {
    ourFlags.put(key, value);
    Disposer.register(disposable, () -> ourFlags.remove(key));
  }

  public static <T> void reset(@NotNull Key<T> key) {
    ourFlags.remove(key);
  }

  @SuppressWarnings("unchecked")
  public static <T> @Nullable T get(@NotNull Key<T> key) {
    return (T)ourFlags.get(key);
  }

  public static boolean is(@NotNull Key<Boolean> key) {
    return Boolean.TRUE.equals(ourFlags.get(key));
  }
}
