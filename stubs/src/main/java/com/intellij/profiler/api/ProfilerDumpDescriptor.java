// Stand-in for the host: ProfilerDumpDescriptor, a profiler dump file of a project, to be parsed and shown.
package com.intellij.profiler.api;

import com.intellij.openapi.util.io.FileUtil;
import org.jetbrains.annotations.NotNull;
import java.io.File;

public final class ProfilerDumpDescriptor {
  private final File myFile;
  private final ProfilerDumpParserProvider myProvider;
  private volatile ProfilerDumpFileParsingResult myResult;

  ProfilerDumpDescriptor(@NotNull File file, @NotNull ProfilerDumpParserProvider provider) {
    myFile = file;
    myProvider = provider;
  }

  public @NotNull File getFile() {
    return myFile;
  }

  /** Parses the dump; without a screen there is nothing to show it in, so the result is kept, then {@code onClose} runs. */
  public void open(@NotNull Runnable onClose) {
    myResult = myProvider.createParser(null).parse(myFile, new com.intellij.openapi.progress.EmptyProgressIndicator());
    onClose.run();
  }

  public ProfilerDumpFileParsingResult getResult() {
    return myResult;
  }

  /** Nothing holds the dump any more. */
  public void release() {
  }

  public void remove() {
    FileUtil.delete(myFile);
  }
}
