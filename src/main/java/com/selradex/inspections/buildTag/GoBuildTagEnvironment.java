/*
 * Decides how a tag word evaluates when build constraints are matched; create treats a tag as true
 * exactly when the given set contains it.
 */
package com.selradex.inspections.buildTag;

import com.selradex.util.GoBuildMatcher;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface GoBuildTagEnvironment {
  GoBuildMatcher.MatchingResult inferMatchingResult(@NotNull String word);

  @NotNull
  static GoBuildTagEnvironment create(@NotNull Set<String> trueTags) {
    return tag -> new GoBuildMatcher.MatchingResult(trueTags.contains(tag), null);
  }
}
