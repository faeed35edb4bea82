/*
 * Builds, for darwin targets when a registry flag is on, a bash script that starts DlvMacLauncher
 * on the IDE's own Java runtime, and supplies the environment the launcher expects.
 * getDelveLauncherScript writes the script once to a temp file and caches it in a static reference
 * shared by all callers, writing a new one if the cached file no longer exists. It returns null on
 * other platforms, when the flag is off, or when writing fails. getExtraEnvironment passes DYLD_
 * variables under a prefixed name, which DlvMacLauncher strips to restore the original names for
 * the debugger.
 */
package com.selradex.dlv;

import com.selradex.execution.GoRunConfigurationBase;
import com.selradex.execution.GoRunUtil;
import com.intellij.execution.CommandLineUtil;
import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.util.EnvironmentUtil;
import com.pty4j.unix.PtyHelpers;
import com.sun.jna.Library;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import jtermios.JTermios;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DlvLauncherScriptProvider {
  /**
   * Holds the last script written; read without a lock on the fast path and written only inside
   * the synchronized block.
   */
  private static final AtomicReference<File> myDelveLauncherRef = new AtomicReference<>();

  public static @Nullable File getDelveLauncherScript(@Nullable TargetEnvironmentRequest runner) {
    String targetPlatform = GoRunUtil.getTargetPlatform(runner);

    if ("darwin".equals(targetPlatform) && Registry.is("go.debugger.configure.pty.for.tests")) {
      File delveLauncher = myDelveLauncherRef.get();
      if (delveLauncher != null && delveLauncher.exists()) {
        return delveLauncher;
      }
      // Double-checked: a thread that waited for the lock sees the file the first thread wrote and
      // returns it instead of writing another.
      synchronized (myDelveLauncherRef) {
        delveLauncher = myDelveLauncherRef.get();
        if (delveLauncher != null && delveLauncher.exists()) {
          return delveLauncher;
        }

        try {
          // The third argument marks the temp file for deletion when the JVM exits.
          File launchScript = FileUtil.createTempFile("dlvLauncher", ".sh", true);
          FileUtil.writeToFile(launchScript, getLauncherScriptText());
          // The script is run directly through its shebang line, so it needs the executable bit.
          FileUtil.setExecutable(launchScript);
          myDelveLauncherRef.set(launchScript);
          return launchScript;
        }
        catch (IOException ignored) {}
      }
    }

    // Reached for non-darwin targets, with the flag off, or after an IOException; nothing is
    // cached then, so the next call tries again.
    return null;
  }

  /**
   * Returns only DYLD_ entries, each re-keyed as GOLAND_ENV_PREFIX plus its name with the same
   * value. Parent entries go in first and custom ones after, so a custom value replaces a parent
   * value of the same name.
   */
  public static @NotNull Map<String, String> getExtraEnvironment(@NotNull GoRunConfigurationBase<?> configuration) {
    Map<String, String> result = new HashMap<>();
    if (configuration.isPassParentEnvironment()) {
      for (Map.Entry<String, String> entry : EnvironmentUtil.getEnvironmentMap().entrySet()) {
        if (isClearedBySystemIntegrityProtection(entry.getKey())) {
          result.put(DlvMacLauncher.GOLAND_ENV_PREFIX + entry.getKey(), entry.getValue());
        }
      }
    }

    for (Map.Entry<String, String> entry : configuration.getCustomEnvironment().entrySet()) {
      if (isClearedBySystemIntegrityProtection(entry.getKey())) {
        result.put(DlvMacLauncher.GOLAND_ENV_PREFIX + entry.getKey(), entry.getValue());
      }
    }

    return result;
  }

  private static boolean isClearedBySystemIntegrityProtection(@NotNull String envVar) {
    // Matches the DYLD_ prefix only, case-sensitively.
    return envVar.startsWith("DYLD_");
  }

  private static @NotNull String getLauncherScriptText() {
    // Runs java from the current java.home with a classpath of the jars holding JNA, log4j,
    // JTermios, pty4j and this package, passes every script argument through with "$@" and exits
    // with the launcher's status; both paths are posix-quoted so spaces survive the shell.
    return "#!/bin/bash\n\n"
           + CommandLineUtil.posixQuote(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java")
           + " -cp "
           + CommandLineUtil.posixQuote(PathManager.getJarPathForClass(Library.class) + File.pathSeparator +
                        PathManager.getJarPathForClass(Logger.class) + File.pathSeparator +
                        PathManager.getJarPathForClass(JTermios.class) + File.pathSeparator +
                        PathManager.getJarPathForClass(PtyHelpers.class) + File.pathSeparator +
                        PathManager.getJarPathForClass(DlvMacLauncher.class))
           + " " + DlvMacLauncher.class.getName() + " \"$@\"\n\n"
           + "exit $?\n\n";
  }
}
