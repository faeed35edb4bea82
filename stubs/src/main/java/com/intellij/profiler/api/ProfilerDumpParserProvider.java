// Stand-in for the host: ProfilerDumpParserProvider, a kind of profiler dump and its parser.
package com.intellij.profiler.api;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProfilerDumpParserProvider {
  @NotNull String getId();

  @NotNull String getName();

  @Nullable String getRequiredFileExtension();

  @NotNull ProfilerDumpFileParser createParser(@Nullable Project project);
}
