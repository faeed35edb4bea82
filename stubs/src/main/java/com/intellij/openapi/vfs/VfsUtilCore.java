// Stand-in for the host: VfsUtilCore, helpers for VirtualFiles, paths and URLs.
package com.intellij.openapi.vfs;

import java.io.File;

import com.intellij.openapi.roots.ContentIterator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VfsUtilCore {
  /** Whether {@code ancestor} is {@code file} (unless strict) or one of its parents. */
  public static boolean isAncestor(@NotNull VirtualFile ancestor, @NotNull VirtualFile file, boolean strict) {
    VirtualFile parent = strict ? file.getParent() : file;
    while (parent != null) {
      if (parent.equals(ancestor)) return true;
      parent = parent.getParent();
    }
    return false;
  }

  public static @NotNull String pathToUrl(@NotNull String path) {
    return LocalFileSystem.PROTOCOL + "://" + path.replace('\\', '/');
  }

  public static @NotNull String urlToPath(@Nullable String url) {
    if (url == null) return "";
    int index = url.indexOf("://");
    return index < 0 ? url : url.substring(index + 3);
  }

  public static @NotNull File virtualToIoFile(@NotNull VirtualFile file) {
    return new File(file.getPath().replace('/', File.separatorChar));
  }

  /** The '/' separated path of {@code file} under {@code ancestor}, or null when it is not under it. */
  public static @Nullable String getRelativePath(@NotNull VirtualFile file, @NotNull VirtualFile ancestor) {
    return getRelativePath(file, ancestor, '/');
  }

  public static @Nullable String getRelativePath(@NotNull VirtualFile file, @NotNull VirtualFile ancestor, char separator) {
    if (!isAncestor(ancestor, file, false)) return null;
    StringBuilder result = new StringBuilder();
    for (VirtualFile f = file; !f.equals(ancestor); f = f.getParent()) {
      if (result.length() > 0) result.insert(0, separator);
      result.insert(0, f.getName());
    }
    return result.toString();
  }

  /**
   * Visits {@code root} and the files under it that {@code filter} accepts (a rejected directory is
   * not entered); false from the iterator stops the walk and is returned.
   */
  public static boolean iterateChildrenRecursively(@NotNull VirtualFile root, @Nullable VirtualFileFilter filter,
                                                   @NotNull ContentIterator iterator) {
    if (filter != null && !filter.accept(root)) return true;
    if (!iterator.processFile(root)) return false;
    if (root.isDirectory()) {
      for (VirtualFile child : root.getChildren()) {
        if (!iterateChildrenRecursively(child, filter, iterator)) return false;
      }
    }
    return true;
  }
}
