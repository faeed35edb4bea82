// Stand-in for the host: ProfilerDumpFileParser, reads a profiler dump file.
package com.intellij.profiler.api;

import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.io.File;

public interface ProfilerDumpFileParser {
  @Nullable String getHelpId();

  @NotNull ProfilerDumpFileParsingResult parse(@NotNull File file, @NotNull ProgressIndicator indicator);
}
