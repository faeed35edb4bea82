/*
 * Guesses Go SDK home directories for the current OS. On macOS it checks a fixed directory, the go
 * binary in /usr/local/bin, and versioned package folders. On Linux it checks the go binary in
 * /usr/bin and the entries under /snap/go. On Windows it proposes fixed folders under every root.
 * suggestSdkPaths merges these with values from the environment and passes every path through
 * GoSdkUtil.adjustSdkPath.
 */
package com.selradex.sdk.combobox;

import com.selradex.GoOsManager;
import com.selradex.sdk.GoSdkUtil;
import com.intellij.openapi.util.io.FileSystemUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.NewVirtualFile;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GoSdkPathDiscoverer {
  @NotNull
  private static Set<String> suggestUnix() {
    Set<String> candidates = new HashSet<>();
    collectInBinary("/usr/bin", candidates);
    collectSnap(candidates);
    return candidates;
  }

  @NotNull
  private static Set<String> suggestMac() {
    Set<String> candidates = new HashSet<>();
    addIfDirectory("/usr/local/opt/go", candidates);
    collectInBinary("/usr/local/bin", candidates);
    collectInLibs("/usr/local/Cellar/", candidates);
    collectInLibs("/opt/local/lib/", candidates);
    return candidates;
  }

  private static void addIfDirectory(@NotNull String path, @NotNull Set<String> candidates) {
    File file = new File(path);
    if (file.isDirectory()) {
      candidates.add(path);
    }
  }

  @Nullable
  private static String getPathSafe(@NotNull File file) {
    // A canonical path resolves symlinks; on IOException it returns null, and mapNotNull then
    // drops the entry.
    try {
      return file.getCanonicalPath();
    }
    catch (IOException ignore) {
      return null;
    }
  }

  @NotNull
  private static Set<String> suggestWindows() {
    Set<String> result = new HashSet<>();
    // Adds candidates without checking that they exist; for example, root C:\ yields C:\Go and
    // C:\Program Files\Go.
    for (File file : File.listRoots()) {
      result.add(new File(file, "Go").getAbsolutePath());
      result.add(new File(file, "Program Files\\Go").getAbsolutePath());
    }
    return result;
  }

  private static void collectSnap(Set<String> candidates) {
    // listFiles returns null when /snap/go is missing or is not a directory, and then nothing is
    // added.
    File[] snapInstallations = new File("/snap/go").listFiles();
    if (snapInstallations != null) {
      for (File installation : snapInstallations) {
        if (installation.isDirectory()) {
          candidates.add(installation.getAbsolutePath());
        }
      }
    }
  }

  private static void collectInLibs(@NotNull String path, @NotNull Set<String> candidates) {
    // package directories named like "go", "go@1.x" or "go1.x"
    File[] list = new File(path).listFiles((dir, name) -> name.matches("go@?[0-9.]*$"));
    if (list != null) {
      for (File go : list) {
        File[] inner = go.listFiles();
        if (inner != null) {
          // Every child of a matched folder becomes a candidate in canonical form, whether it is a
          // directory or not.
          candidates.addAll(ContainerUtil.mapNotNull(inner, GoSdkPathDiscoverer::getPathSafe));
        }
      }
    }
  }

  private static void collectInBinary(@NotNull String path, @NotNull Set<String> candidates) {
    VirtualFile rootDir = LocalFileSystem.getInstance().findFileByPath(path);
    if (rootDir != null) {
      // Marks the directory dirty and asks the VFS for an asynchronous, non-recursive rescan
      // before the go child is looked up.
      if (rootDir instanceof NewVirtualFile) ((NewVirtualFile)rootDir).markDirty();
      rootDir.refresh(true, false);
      VirtualFile go = rootDir.findChild("go");
      if (go != null && !go.isDirectory()) {
        String pathToGo = go.getPath();
        // A symlinked go is first resolved to its target; an unresolvable link or a null from
        // trimWayToBinGo adds nothing.
        if (FileSystemUtil.isSymLink(pathToGo)) {
          String resolve = FileSystemUtil.resolveSymLink(pathToGo);
          pathToGo = resolve == null ? null : GoSdkUtil.trimWayToBinGo(resolve);
        }
        else {
          pathToGo = GoSdkUtil.trimWayToBinGo(pathToGo);
        }

        if (pathToGo != null) {
          candidates.add(pathToGo);
        }
      }
    }
  }

  @NotNull
  static Collection<String> suggestSdkPaths() {
    Set<String> paths = suggestSdkPathsInner();
    // The environment suggestion and GOROOT are added only when non-null, and the set removes
    // exact duplicates before the mapping.
    ContainerUtil.addIfNotNull(paths, GoSdkUtil.suggestSdkDirectoryPathFromEnv());
    ContainerUtil.addIfNotNull(paths, EnvironmentUtil.getValue("GOROOT"));
    return ContainerUtil.map(paths, GoSdkUtil::adjustSdkPath);
  }

  @NotNull
  private static Set<String> suggestSdkPathsInner() {
    if (GoOsManager.isMac()) {
      return suggestMac();
    }
    if (GoOsManager.isLinux()) {
      return suggestUnix();
    }
    if (GoOsManager.isWindows()) {
      return suggestWindows();
    }
    // On any other OS only the environment-derived paths remain.
    return new HashSet<>();
  }
}
