// Stand-in for the host: Conditions, common predicates and their combinations.
package com.intellij.openapi.util;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class Conditions {
  private Conditions() {
  }

  public static <T> @NotNull Condition<T> alwaysTrue() {
    return t -> true;
  }

  public static <T> @NotNull Condition<T> alwaysFalse() {
    return t -> false;
  }

  public static <T> @NotNull Condition<T> not(@NotNull Condition<? super T> c) {
    return t -> !c.value(t);
  }

  public static <T> @NotNull Condition<T> and(@NotNull Condition<? super T> c1, @NotNull Condition<? super T> c2) {
    return t -> c1.value(t) && c2.value(t);
  }

  public static <T> @NotNull Condition<T> notEqualTo(Object o) {
    return t -> !Objects.equals(t, o);
  }

  public static <T> @NotNull Condition<T> notInstanceOf(@NotNull Class<?> aClass) {
    return t -> !aClass.isInstance(t);
  }
}
