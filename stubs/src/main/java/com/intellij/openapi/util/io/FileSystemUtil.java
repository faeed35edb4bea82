// Stand-in for the host: FileSystemUtil, symbolic link helpers.
package com.intellij.openapi.util.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileSystemUtil {
  private FileSystemUtil() {
  }

  public static boolean isSymLink(@NotNull String path) {
    return Files.isSymbolicLink(Path.of(path));
  }

  /** The real path the link leads to, or null when it cannot be followed. */
  public static @Nullable String resolveSymLink(@NotNull String path) {
    try {
      return Path.of(path).toRealPath().toString();
    }
    catch (IOException e) {
      return null;
    }
  }
}
