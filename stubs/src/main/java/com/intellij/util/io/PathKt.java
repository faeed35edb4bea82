// Stand-in for the host: file helpers over java.nio paths.
package com.intellij.util.io;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class PathKt {
  /** Writes {@code data} as UTF-8, making the parent directories first. */
  @NotNull
  public static Path write(@NotNull Path file, @NotNull String data) throws IOException {
    Path parent = file.getParent();
    if (parent != null) Files.createDirectories(parent);
    return Files.writeString(file, data, StandardCharsets.UTF_8);
  }
}
