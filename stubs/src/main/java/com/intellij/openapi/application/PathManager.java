// Stand-in for the host: PathManager, the host's own directories and the jars of classes.
package com.intellij.openapi.application;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PathManager {
  private PathManager() {
  }

  /** The host's "bin" directory: the "idea.home.path" system property's bin, else the working directory's. */
  public static @NotNull String getBinPath() {
    String home = System.getProperty("idea.home.path", System.getProperty("user.dir"));
    return home + File.separator + "bin";
  }

  /** The jar (or classes directory) the class was loaded from, or null when it cannot be told. */
  public static @Nullable String getJarPathForClass(@NotNull Class<?> aClass) {
    CodeSource source = aClass.getProtectionDomain().getCodeSource();
    if (source == null || source.getLocation() == null) return null;
    try {
      return new File(source.getLocation().toURI()).getPath();
    }
    catch (URISyntaxException | IllegalArgumentException e) {
      return null;
    }
  }
}
