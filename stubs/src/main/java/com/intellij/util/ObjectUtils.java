// Stand-in for the host: ObjectUtils, small null and cast helpers.
package com.intellij.util;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ObjectUtils {
  private ObjectUtils() {
  }

  public static <T> @Nullable T tryCast(@Nullable Object obj, @NotNull Class<T> clazz) {
    return clazz.isInstance(obj) ? clazz.cast(obj) : null;
  }

  public static <T> @NotNull T notNull(@Nullable T value, @NotNull T defaultValue) {
    return value != null ? value : defaultValue;
  }

  public static <T> @Nullable T chooseNotNull(@Nullable T first, @Nullable T second) {
    return first != null ? first : second;
  }

  public static <T, S> @Nullable S doIfNotNull(@Nullable T obj, @NotNull java.util.function.Function<? super T, ? extends S> function) {
    return obj == null ? null : function.apply(obj);
  }

  public static <T, S> @Nullable S doIfCast(@Nullable Object obj, @NotNull Class<T> clazz,
                                           @NotNull java.util.function.Function<? super T, ? extends S> function) {
    return clazz.isInstance(obj) ? function.apply(clazz.cast(obj)) : null;
  }

  public static <T> void consumeIfCast(@Nullable Object obj, @NotNull Class<T> clazz, @NotNull Consumer<? super T> consumer) {
    if (clazz.isInstance(obj)) consumer.accept(clazz.cast(obj));
  }
}
