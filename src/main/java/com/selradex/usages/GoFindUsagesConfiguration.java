/*
 * Keeps one FindUsagesOptions per project in the project's user data. The first request creates it
 * with usage search switched on, and later calls return the same object, so changes persist
 * between searches.
 */
package com.selradex.usages;

import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The find-usages options of Go declarations, one set per project, kept between searches.
 */
final class GoFindUsagesConfiguration {
  private static final Key<FindUsagesOptions> OPTIONS = Key.create("go.find.usages.options");

  private GoFindUsagesConfiguration() {
  }

  /**
   * Synchronized, so two callers that both find no options cannot each create and store their own.
   */
  @NotNull
  static synchronized FindUsagesOptions getFindUsagesOptions(@NotNull Project project, @Nullable DataContext dataContext) {
    FindUsagesOptions options = project.getUserData(OPTIONS);
    if (options == null) {
      options = new FindUsagesOptions(project);
      options.isUsages = true;
      project.putUserData(OPTIONS, options);
    }
    return options;
  }
}
