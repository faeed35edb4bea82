// Stand-in for the host: FileUtilRt, file name helpers.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;

public class FileUtilRt {
  public static @NotNull CharSequence getNameWithoutExtension(@NotNull CharSequence name) {
    String s = name.toString();
    int i = s.lastIndexOf('.');
    return i < 0 ? s : s.substring(0, i);
  }

  public static @NotNull String getNameWithoutExtension(@NotNull String name) {
    int i = name.lastIndexOf('.');
    return i < 0 ? name : name.substring(0, i);
  }
}
