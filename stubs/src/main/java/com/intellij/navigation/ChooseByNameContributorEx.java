// Stand-in for the host: supplies the names and the items of a "go to" search (class, symbol).
package com.intellij.navigation;

import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FindSymbolParameters;
import com.intellij.util.indexing.IdFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChooseByNameContributorEx {
  /** Passes every name that may be searched for in the scope. */
  void processNames(@NotNull Processor<? super String> processor, @NotNull GlobalSearchScope scope, @Nullable IdFilter filter);

  /** Passes the items with the name, in the parameters' scope. */
  void processElementsWithName(@NotNull String name, @NotNull Processor<? super NavigationItem> processor,
                               @NotNull FindSymbolParameters parameters);
}
