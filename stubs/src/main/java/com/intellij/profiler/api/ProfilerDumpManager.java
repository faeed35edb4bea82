// Stand-in for the host: ProfilerDumpManager, makes and keeps the files that profiler dumps of a project are written to.
package com.intellij.profiler.api;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import org.jetbrains.annotations.NotNull;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A project service of the host. */
@Service
public class ProfilerDumpManager {
  public static final Companion Companion = new Companion();
  private final List<ProfilerDumpDescriptor> myDumps = new CopyOnWriteArrayList<>();

  public static final class Companion {
    private Companion() {
    }

    public @NotNull ProfilerDumpManager getInstance(@NotNull Project project) {
      return project.getService(ProfilerDumpManager.class);
    }
  }

  /** A new empty file in the temporary folder, named after {@code name}, for the provider's kind of dump. */
  public @NotNull ProfilerDumpDescriptor createDump(@NotNull String name, @NotNull ProfilerDumpParserProvider provider) {
    String extension = provider.getRequiredFileExtension();
    try {
      File file = FileUtil.createTempFile(name, extension != null ? "." + extension : "", true);
      ProfilerDumpDescriptor dump = new ProfilerDumpDescriptor(file, provider);
      myDumps.add(dump);
      return dump;
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The dumps made for the project, oldest first. */
  public @NotNull List<ProfilerDumpDescriptor> getDumps() {
    return myDumps;
  }
}
