// Stand-in for the host: the kind of a usage (import, declaration, ...) that usages are grouped by.
package com.intellij.usages.impl.rules;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class UsageType {
  private final Supplier<String> myNameComputable;

  public UsageType(@NotNull Supplier<String> nameComputable) {
    myNameComputable = nameComputable;
  }

  @Override
  public String toString() {
    return myNameComputable.get();
  }
}
