package com.selradex.execution.before;

import com.intellij.openapi.util.Key;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the "go" command tasks that run before a configuration starts.
 */
public final class GoBeforeRunTaskProvider {
  /**
   * The id of the tasks this provider makes.
   */
  @NotNull public static final Key<GoCommandBeforeRunTask> ID = Key.create("GoBeforeRunTask");

  private GoBeforeRunTaskProvider() {
  }
}
