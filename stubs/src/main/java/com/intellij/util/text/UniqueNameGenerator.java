// Stand-in for the host: UniqueNameGenerator, numbers a name until it is free.
package com.intellij.util.text;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class UniqueNameGenerator {
  private UniqueNameGenerator() {
  }

  /** {@code name} when it is not taken, else the first free of name1, name2, ... */
  public static @NotNull String generateUniqueName(@NotNull String name, @NotNull Collection<String> existingNames) {
    if (!existingNames.contains(name)) return name;
    for (int i = 1; ; i++) {
      String candidate = name + i;
      if (!existingNames.contains(candidate)) return candidate;
    }
  }
}
