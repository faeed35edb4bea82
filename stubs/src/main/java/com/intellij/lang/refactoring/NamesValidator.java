// Stand-in for the host: tells keywords and valid identifiers of a language.
package com.intellij.lang.refactoring;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NamesValidator {
  boolean isKeyword(@NotNull String name, @Nullable Project project);

  boolean isIdentifier(@NotNull String name, @Nullable Project project);
}
