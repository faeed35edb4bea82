package com.selradex;

import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.EnvironmentUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.Map;

/**
 * Executable names and environment variables of the host system.
 */
public final class GoEnvironmentUtil {
  private GoEnvironmentUtil() {
  }

  /**
   * The file name of an executable on this system: {@code go.exe} on Windows, {@code go} elsewhere.
   */
  @NotNull
  public static String getBinaryFileNameForPath(@NotNull String path) {
    return getBinaryFileNameForPath(path, "", GoOsManager.isWindows());
  }

  /**
   * The file name of a binary with the given suffix ({@code .test} for test binaries), with the
   * {@code .exe} extension for Windows targets.
   */
  @NotNull
  public static String getBinaryFileNameForPath(@NotNull String path, @NotNull String suffix, boolean windows) {
    String name = StringUtil.trimEnd(path, ".exe") + suffix;
    return windows ? name + ".exe" : name;
  }

  @Nullable
  public static String retrieveGoBinFromEnvironment() {
    return StringUtil.nullize(EnvironmentUtil.getValue(GoConstants.GO_BIN), true);
  }

  /**
   * The PATH variable (under the name the environment spells it with) with the given entries put
   * in front of its value.
   */
  @NotNull
  public static Couple<String> prependPathEntry(@NotNull String entries, @NotNull Map<String, String> environment) {
    String name = "PATH";
    for (String key : environment.keySet()) {
      if (key.equalsIgnoreCase("PATH")) {
        name = key;
        break;
      }
    }
    String current = environment.get(name);
    String value = StringUtil.isEmpty(current) ? entries : entries + File.pathSeparator + current;
    return Couple.of(name, value);
  }
}
