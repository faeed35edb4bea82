// Stand-in for the host: ConsoleViewUtil, the console filters the registered providers give.
package com.intellij.execution.impl;

import com.intellij.execution.filters.ConsoleFilterProvider;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ignores the console view and search scope, which the platform passes on to providers that accept
 * them.
 */
public final class ConsoleViewUtil {
  private static final ExtensionPointName<ConsoleFilterProvider> FILTER_PROVIDERS = new ExtensionPointName<>("com.intellij.consoleFilterProvider");

  private ConsoleViewUtil() {
  }

  public static @NotNull List<Filter> computeConsoleFilters(@NotNull Project project, @NotNull ConsoleView consoleView,
                                                            @NotNull GlobalSearchScope searchScope) {
    List<Filter> result = new ArrayList<>();
    for (ConsoleFilterProvider provider : FILTER_PROVIDERS.getExtensionList()) {
      result.addAll(Arrays.asList(provider.getDefaultFilters(project)));
    }
    return result;
  }
}
