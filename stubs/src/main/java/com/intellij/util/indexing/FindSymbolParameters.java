// Stand-in for the host: what a "go to symbol" lookup searches for and where.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

import org.jetbrains.annotations.NotNull;

public class FindSymbolParameters {
  private final String myCompletePattern;
  private final String myLocalPatternName;
  private final GlobalSearchScope mySearchScope;

  public FindSymbolParameters(@NotNull String pattern, @NotNull String name, @NotNull GlobalSearchScope scope) {
    myCompletePattern = pattern;
    myLocalPatternName = name;
    mySearchScope = scope;
  }

  @NotNull
  public String getCompletePattern() {
    return myCompletePattern;
  }

  @NotNull
  public String getLocalPatternName() {
    return myLocalPatternName;
  }

  @NotNull
  public GlobalSearchScope getSearchScope() {
    return mySearchScope;
  }

  /** The project's files, with its libraries when {@code searchInLibraries}. */
  @NotNull
  public static GlobalSearchScope searchScopeFor(@NotNull Project project, boolean searchInLibraries) {
    return searchInLibraries ? GlobalSearchScope.allScope(project) : GlobalSearchScope.projectScope(project);
  }
}
