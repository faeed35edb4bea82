// Stand-in for the host: ArrayUtil, static helpers over arrays.
package com.intellij.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.function.BiPredicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ArrayUtil {
  public static final String[] EMPTY_STRING_ARRAY = new String[0];
  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

  private ArrayUtil() {
  }

  public static <T> @Nullable T getFirstElement(T @Nullable [] array) {
    return array == null || array.length == 0 ? null : array[0];
  }

  public static boolean isEmpty(Object @Nullable [] array) {
    return array == null || array.length == 0;
  }

  public static <T> T @NotNull [] prepend(T element, T @NotNull [] array) {
    T[] result = newArray(array, array.length + 1);
    result[0] = element;
    System.arraycopy(array, 0, result, 1, array.length);
    return result;
  }

  public static <T> T @NotNull [] append(T @NotNull [] array, T element) {
    T[] result = Arrays.copyOf(array, array.length + 1);
    result[array.length] = element;
    return result;
  }

  public static <T> T @NotNull [] copyOf(T @NotNull [] array) {
    return array.clone();
  }

  public static <T> boolean contains(@Nullable T element, T @NotNull ... array) {
    for (T t : array) {
      if (Objects.equals(t, element)) return true;
    }
    return false;
  }

  /** The index of the first element for which {@code equality.test(element, obj)} holds, or -1. */
  public static <T> int indexOf(T @NotNull [] array, @Nullable T obj, @NotNull BiPredicate<? super T, ? super T> equality) {
    for (int i = 0; i < array.length; i++) {
      if (equality.test(array[i], obj)) return i;
    }
    return -1;
  }

  public static String @NotNull [] toStringArray(@Nullable Collection<String> collection) {
    return collection == null || collection.isEmpty() ? EMPTY_STRING_ARRAY : collection.toArray(EMPTY_STRING_ARRAY);
  }

  @SuppressWarnings("unchecked")
  public static <T> T @NotNull [] toObjectArray(@NotNull Collection<? extends T> collection, @NotNull Class<T> aClass) {
    return collection.toArray((T[])Array.newInstance(aClass, collection.size()));
  }

  @SuppressWarnings("unchecked")
  private static <T> T[] newArray(T[] like, int length) {
    return (T[])Array.newInstance(like.getClass().getComponentType(), length);
  }
}
