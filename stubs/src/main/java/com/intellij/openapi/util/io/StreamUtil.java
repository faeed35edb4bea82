// Stand-in for the host: StreamUtil, reads streams whole.
package com.intellij.openapi.util.io;

import java.io.IOException;
import java.io.Reader;

import org.jetbrains.annotations.NotNull;

public final class StreamUtil {
  private StreamUtil() {
  }

  public static @NotNull String readText(@NotNull Reader reader) throws IOException {
    StringBuilder result = new StringBuilder();
    char[] buffer = new char[8192];
    int n;
    while ((n = reader.read(buffer)) > 0) result.append(buffer, 0, n);
    return result.toString();
  }
}
