/*
 * Runs `go version` for the SDK of a project or module and caches the trimmed output per
 * executable path. getGoVersionOutput resolves the executable, and it reuses a cached result only
 * while the file's timestamp is unchanged; otherwise it calls runGoVersion and stores the new
 * result. Both methods assert that they are off the event dispatch thread, because they may start
 * and wait on an external process.
 */
package com.selradex.execution;

import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.StreamUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GoVersions {
  private static final Logger LOG = Logger.getInstance(GoVersions.class);
  /**
   * Executable path mapped to the pair (file timestamp when run, output). The map is static and
   * concurrent, so the cache is shared by all projects and callers.
   */
  private static final Map<String, Pair<Long, String>> ourGoVersions = new ConcurrentHashMap<>();

  @Nullable
  @RequiresBackgroundThread
  static String getGoVersionOutput(@NotNull Project project, @Nullable Module module) {
    ApplicationManager.getApplication().assertIsNonDispatchThread();
    GoSdk sdk = GoSdkService.getInstance(project).getSdk(module);
    VirtualFile go = sdk.getExecutable();
    if (go == null) {
      LOG.debug("Cannot retrieve go version: go executable is not found");
      return null;
    }
    // The timestamp is the cache key's freshness check: replacing the go binary at the same path
    // changes it and forces a rerun.
    long timeStamp = go.getTimeStamp();
    Pair<Long, String> existing = ourGoVersions.get(go.getPath());
    if (existing != null && existing.first.equals(timeStamp)) {
      return existing.second;
    }
    String goVersion = runGoVersion(go.getPath());
    // A null result from a failed run is stored as well, so it is returned until the executable's
    // timestamp changes. Two threads that miss at the same time may both run the process; the
    // later put wins.
    ourGoVersions.put(go.getPath(), Pair.create(timeStamp, goVersion));
    return goVersion;
  }

  @Nullable
  @RequiresBackgroundThread
  private static String runGoVersion(@NotNull String goExecutable) {
    ApplicationManager.getApplication().assertIsNonDispatchThread();
    GeneralCommandLine goVersion = new GeneralCommandLine(goExecutable, "version");
    try {
      Process proc = goVersion.createProcess();
      // Waits at most 10 seconds for the process to exit, then reads its standard output as UTF-8.
      proc.waitFor(10, TimeUnit.SECONDS);
      // trim() strips the trailing newline that the command prints after the version line.
      return StreamUtil.readText(new InputStreamReader(proc.getInputStream(), StandardCharsets.UTF_8)).trim();
    }
    catch (Exception e) {
      // Any failure, such as the process failing to start, is logged as a warning and gives null
      // instead of an exception.
      LOG.warn("Failed to run go version", e);
      return null;
    }
  }
}
