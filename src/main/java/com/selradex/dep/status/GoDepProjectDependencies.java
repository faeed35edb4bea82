/*
 * Wraps the set of import paths a dep project ignores and answers exact-match lookups against it.
 */
package com.selradex.dep.status;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GoDepProjectDependencies {
  private final Set<String> myIgnored;

  public GoDepProjectDependencies(@NotNull Set<String> ignored) {
    myIgnored = ignored;
  }

  public boolean isIgnored(@NotNull String importPath) {
    return myIgnored.contains(importPath);
  }
}
