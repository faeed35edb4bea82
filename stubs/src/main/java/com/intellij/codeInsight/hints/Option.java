// Stand-in for the host: an on/off option of an inlay hints provider, on by default if so given.
package com.intellij.codeInsight.hints;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class Option {
  private final String myId;
  private final Supplier<String> myName;
  private final boolean myDefaultValue;
  private Boolean myValue;

  public Option(@NotNull String id, @NotNull Supplier<String> name, boolean defaultValue) {
    myId = id;
    myName = name;
    myDefaultValue = defaultValue;
  }

  public @NotNull String getId() {
    return myId;
  }

  public @NotNull String getName() {
    return myName.get();
  }

  /** Whether the option is on. */
  public boolean get() {
    return myValue != null ? myValue : myDefaultValue;
  }

  public void set(boolean value) {
    myValue = value;
  }
}
