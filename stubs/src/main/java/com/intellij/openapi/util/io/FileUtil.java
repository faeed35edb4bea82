// Stand-in for the host: FileUtil, helpers for paths and files on the local disk.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileUtil extends FileUtilRt {
  private static final boolean CASE_SENSITIVE = !System.getProperty("os.name").toLowerCase(Locale.ROOT).startsWith("windows")
                                                && !System.getProperty("os.name").toLowerCase(Locale.ROOT).startsWith("mac");

  public static @NotNull String toSystemDependentName(@NotNull String path) {
    return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
  }

  public static @NotNull String toSystemIndependentName(@NotNull String path) {
    return path.replace('\\', '/');
  }

  /** The path with '/' separators, without "." parts, ".." parts folded and no trailing '/'. */
  public static @Nullable String toCanonicalPath(@Nullable String path) {
    if (path == null || path.isEmpty()) return path;
    String p = toSystemIndependentName(path);
    boolean absolute = p.startsWith("/");
    String prefix = "";
    if (p.length() >= 2 && p.charAt(1) == ':') {
      prefix = p.substring(0, 2);
      p = p.substring(2);
      absolute = p.startsWith("/");
    }
    Deque<String> parts = new ArrayDeque<>();
    for (String part : p.split("/")) {
      if (part.isEmpty() || part.equals(".")) continue;
      if (part.equals("..") && !parts.isEmpty() && !parts.peekLast().equals("..")) parts.removeLast();
      else if (!(part.equals("..") && absolute)) parts.addLast(part);
    }
    return prefix + (absolute ? "/" : "") + String.join("/", parts);
  }

  public static @NotNull String join(@NotNull String @NotNull ... parts) {
    StringBuilder result = new StringBuilder();
    for (String part : parts) {
      if (part.isEmpty()) continue;
      if (result.length() > 0 && result.charAt(result.length() - 1) != File.separatorChar) result.append(File.separatorChar);
      result.append(part);
    }
    return result.toString().replace('/', File.separatorChar);
  }

  public static boolean isAbsolute(@NotNull String path) {
    return new File(path).isAbsolute() || path.startsWith("/") || path.startsWith("\\");
  }

  public static @NotNull String expandUserHome(@NotNull String path) {
    if (path.equals("~")) return System.getProperty("user.home");
    if (path.startsWith("~/") || path.startsWith("~\\")) return System.getProperty("user.home") + path.substring(1);
    return path;
  }

  public static @Nullable File getParentFile(@NotNull File file) {
    return file.getParentFile();
  }

  public static boolean namesEqual(@Nullable String name1, @Nullable String name2) {
    if (name1 == null || name2 == null) return name1 == name2;
    return CASE_SENSITIVE ? name1.equals(name2) : name1.equalsIgnoreCase(name2);
  }

  public static boolean pathsEqual(@Nullable String path1, @Nullable String path2) {
    if (path1 == null || path2 == null) return path1 == path2;
    return namesEqual(toCanonicalPath(path1), toCanonicalPath(path2));
  }

  public static boolean filesEqual(@Nullable File file1, @Nullable File file2) {
    if (file1 == null || file2 == null) return file1 == file2;
    return pathsEqual(file1.getPath(), file2.getPath());
  }

  public static int comparePaths(@Nullable String path1, @Nullable String path2) {
    if (path1 == null || path2 == null) return path1 == null ? (path2 == null ? 0 : -1) : 1;
    String p1 = toCanonicalPath(path1);
    String p2 = toCanonicalPath(path2);
    return CASE_SENSITIVE ? p1.compareTo(p2) : p1.compareToIgnoreCase(p2);
  }

  public static int pathHashCode(@Nullable String path) {
    if (path == null || path.isEmpty()) return 0;
    String p = toCanonicalPath(path);
    return CASE_SENSITIVE ? p.hashCode() : p.toLowerCase(Locale.ROOT).hashCode();
  }

  public static boolean isAncestor(@NotNull String ancestor, @NotNull String file, boolean strict) {
    String a = toCanonicalPath(ancestor);
    String f = toCanonicalPath(file);
    if (namesEqual(a, f)) return !strict;
    String prefix = a.endsWith("/") ? a : a + "/";
    return f.length() > prefix.length() && namesEqual(f.substring(0, prefix.length()), prefix);
  }

  /** The name with the chars that are not allowed in file names replaced by '_'. */
  public static @NotNull String sanitizeFileName(@NotNull String name) {
    StringBuilder result = new StringBuilder(name.length());
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      result.append(c < 32 || "/\\:*?\"<>|".indexOf(c) >= 0 ? '_' : c);
    }
    return result.toString();
  }

  public static void writeToFile(@NotNull File file, @NotNull String text) throws IOException {
    writeToFile(file, text.getBytes(StandardCharsets.UTF_8));
  }

  public static void writeToFile(@NotNull File file, byte @NotNull [] content) throws IOException {
    File parent = file.getParentFile();
    if (parent != null) Files.createDirectories(parent.toPath());
    Files.write(file.toPath(), content);
  }

  public static void copy(@NotNull File from, @NotNull File to) throws IOException {
    File parent = to.getParentFile();
    if (parent != null) Files.createDirectories(parent.toPath());
    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
  }

  public static void setExecutable(@NotNull File file) throws IOException {
    if (!file.setExecutable(true, false)) throw new IOException("Cannot make executable: " + file);
  }

  public static @NotNull File createTempDirectory(@NotNull String prefix, @Nullable String suffix) throws IOException {
    return Files.createTempDirectory(prefix + (suffix == null ? "" : suffix)).toFile();
  }

  public static @NotNull File createTempFile(@NotNull String prefix, @Nullable String suffix, boolean deleteOnExit)
    throws IOException {
    File file = Files.createTempFile(prefix, suffix).toFile();
    if (deleteOnExit) file.deleteOnExit();
    return file;
  }

  public static @NotNull File createTempFile(@NotNull File dir, @NotNull String prefix, @Nullable String suffix, boolean create)
    throws IOException {
    Files.createDirectories(dir.toPath());
    File file = Files.createTempFile(dir.toPath(), prefix, suffix).toFile();
    if (!create) Files.delete(file.toPath());
    return file;
  }

  /** Deletes a file or a directory with its content; true when nothing is left. */
  public static boolean delete(@NotNull File file) {
    if (!file.exists() && !Files.isSymbolicLink(file.toPath())) return true;
    try (Stream<java.nio.file.Path> stream = Files.walk(file.toPath())) {
      for (java.nio.file.Path p : stream.sorted((a, b) -> b.compareTo(a)).toArray(java.nio.file.Path[]::new)) {
        Files.deleteIfExists(p);
      }
      return true;
    }
    catch (IOException e) {
      return false;
    }
  }

  public static void asyncDelete(@NotNull File file) {
    Thread thread = new Thread(() -> delete(file), "FileUtil.asyncDelete");
    thread.setDaemon(true);
    thread.start();
  }
}
