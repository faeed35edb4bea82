// Stand-in for the host: what a find usages search looks for and where.
package com.intellij.find.findUsages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.search.SearchRequestCollector;
import com.intellij.psi.search.SearchScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FindUsagesOptions implements Cloneable {
  public @NotNull SearchScope searchScope;
  public boolean isSearchForTextOccurrences = true;
  public boolean isUsages;
  /** Where the search may put requests to be run together with others; null for none. */
  public @Nullable SearchRequestCollector fastTrack;

  /** Usages in the project's files (the SDK's and libraries' are searched only when asked for). */
  public FindUsagesOptions(@NotNull Project project) {
    this(ProjectScope.getContentScope(project));
  }

  public FindUsagesOptions(@NotNull SearchScope searchScope) {
    this.searchScope = searchScope;
  }

  @Override
  public FindUsagesOptions clone() {
    try {
      return (FindUsagesOptions)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
