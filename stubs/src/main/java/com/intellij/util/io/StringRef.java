// Stand-in for the host: a string held by a stub.
package com.intellij.util.io;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StringRef {
  private final String myString;

  private StringRef(@NotNull String string) {
    myString = string;
  }

  @Contract("null -> null; !null -> !null")
  @Nullable
  public static StringRef fromString(@Nullable String string) {
    return string == null ? null : new StringRef(string);
  }

  @NotNull
  public String getString() {
    return myString;
  }

  @Override
  public String toString() {
    return myString;
  }
}
