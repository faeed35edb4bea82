// Stand-in for the host: patterns that combine other patterns, and a pattern on the class of an object.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StandardPatterns {
  public static <T> @NotNull ObjectPattern.Capture<T> instanceOf(@NotNull Class<T> aClass) {
    return new ObjectPattern.Capture<>(aClass);
  }

  @SafeVarargs
  public static <T> @NotNull ElementPattern<T> or(@NotNull ElementPattern<? extends T> @NotNull ... patterns) {
    return new ElementPattern<T>() {
      @Override
      public boolean accepts(@Nullable Object o) {
        return accepts(o, new ProcessingContext());
      }

      @Override
      public boolean accepts(@Nullable Object o, @NotNull ProcessingContext context) {
        for (ElementPattern<? extends T> pattern : patterns) {
          if (pattern.accepts(o, context)) return true;
        }
        return false;
      }
    };
  }

  @SafeVarargs
  public static <T> @NotNull ElementPattern<T> and(@NotNull ElementPattern<? extends T> @NotNull ... patterns) {
    return new ElementPattern<T>() {
      @Override
      public boolean accepts(@Nullable Object o) {
        return accepts(o, new ProcessingContext());
      }

      @Override
      public boolean accepts(@Nullable Object o, @NotNull ProcessingContext context) {
        for (ElementPattern<? extends T> pattern : patterns) {
          if (!pattern.accepts(o, context)) return false;
        }
        return true;
      }
    };
  }

  public static <T> @NotNull ElementPattern<T> not(@NotNull ElementPattern<T> pattern) {
    return new ElementPattern<T>() {
      @Override
      public boolean accepts(@Nullable Object o) {
        return accepts(o, new ProcessingContext());
      }

      @Override
      public boolean accepts(@Nullable Object o, @NotNull ProcessingContext context) {
        return !pattern.accepts(o, context);
      }
    };
  }
}
