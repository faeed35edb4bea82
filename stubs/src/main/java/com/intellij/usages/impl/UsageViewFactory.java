// Stand-in for the host: makes usage views (a language may make its own kind).
package com.intellij.usages.impl;

import com.intellij.openapi.util.Factory;
import com.intellij.usages.Usage;
import com.intellij.usages.UsageSearcher;
import com.intellij.usages.UsageTarget;
import com.intellij.usages.UsageViewPresentation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UsageViewFactory {
  @Nullable UsageViewEx createUsageView(UsageTarget @NotNull [] targets, Usage @NotNull [] usages,
                                        @NotNull UsageViewPresentation presentation,
                                        Factory<? extends UsageSearcher> usageSearcherFactory);
}
