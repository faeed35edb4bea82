// Stand-in for the host: PathUtil, helpers over path strings.
package com.intellij.util;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PathUtil {
  private PathUtil() {
  }

  /** The last name of the path ("/a/b.go" gives "b.go"); a trailing separator is ignored. */
  public static @NotNull String getFileName(@NotNull String path) {
    int end = path.length();
    while (end > 1 && isSeparator(path.charAt(end - 1))) end--;
    int start = end - 1;
    while (start >= 0 && !isSeparator(path.charAt(start))) start--;
    return path.substring(start + 1, end);
  }

  /** The path without its last name ("/a/b.go" gives "/a"), or "" when there is no parent. */
  public static @NotNull String getParentPath(@NotNull String path) {
    int end = path.length();
    while (end > 1 && isSeparator(path.charAt(end - 1))) end--;
    int index = end - 1;
    while (index >= 0 && !isSeparator(path.charAt(index))) index--;
    if (index < 0) return "";
    if (index == 0) return path.substring(0, 1);
    return path.substring(0, index);
  }

  /** The extension of the file name without the dot, or null when it has none. */
  public static @Nullable String getFileExtension(@NotNull String name) {
    int index = name.lastIndexOf('.');
    return index < 0 ? null : name.substring(index + 1);
  }

  public static @NotNull String toSystemIndependentName(@NotNull String path) {
    return path.replace('\\', '/');
  }

  public static @NotNull String toSystemDependentName(@NotNull String path) {
    return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
  }

  /** A non-empty name with no separator, no control or reserved character and not "." or "..". */
  public static boolean isValidFileName(@NotNull String name) {
    if (name.isEmpty() || name.equals(".") || name.equals("..") || name.length() > 255) return false;
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      if (c < 32 || c == '/' || c == '\\' || c == ':' || c == '*' || c == '?' || c == '"' || c == '<' || c == '>' || c == '|') {
        return false;
      }
    }
    return true;
  }

  private static boolean isSeparator(char c) {
    return c == '/' || c == '\\';
  }
}
