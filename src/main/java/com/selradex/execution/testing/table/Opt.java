package com.selradex.execution.testing.table;

import org.jetbrains.annotations.NotNull;

/**
 * The outcome of recognising a piece of a table-driven test: a value, or the reason why it could
 * not be recognised.
 */
public final class Opt<T> {
  private final T myValue;
  private final String myFailureReason;

  private Opt(T value, String failureReason) {
    myValue = value;
    myFailureReason = failureReason;
  }

  @NotNull
  public static <T> Opt<T> success(@NotNull T value) {
    return new Opt<>(value, null);
  }

  @NotNull
  public static <T> Opt<T> failure(@NotNull String reason) {
    return new Opt<>(null, reason);
  }

  public boolean isFailed() {
    return myFailureReason != null;
  }

  /** The value; only for a success. */
  @NotNull
  public T getValue() {
    if (myFailureReason != null) throw new IllegalStateException("No value: " + myFailureReason);
    return myValue;
  }

  /** Why there is no value; only for a failure. */
  @NotNull
  public String getFailureReason() {
    if (myFailureReason == null) throw new IllegalStateException("Not a failure");
    return myFailureReason;
  }

  @Override
  public String toString() {
    return isFailed() ? "failure: " + myFailureReason : "success: " + myValue;
  }
}
