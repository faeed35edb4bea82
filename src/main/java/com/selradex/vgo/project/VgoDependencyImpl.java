/*
 * Holds one module dependency and, optionally, the dependency that replaces it. When a replacement
 * is present, the directory path and root come from it, and the version comes from it unless
 * empty. The root directory is looked up from the directory path on first use and cached in a
 * volatile field. It is looked up again once the cached file becomes invalid. Equality and hashing
 * cover the import path, both versions, the directory path and the replacement, but not the
 * indirect flag.
 */
package com.selradex.vgo.project;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoDependencyImpl implements VgoDependency {
  @NotNull
  @NlsSafe
  private final String myImportPath;
  @Nullable
  private final String myVersion;
  @Nullable
  private final String myGoVersion;
  @Nullable
  private final String myDirPath;
  @Nullable
  private final VgoDependencyImpl myReplace;
  /**
   * Null means the flag was never given, and isIndirect treats it as false.
   */
  @Nullable
  private final Boolean myIndirect;
  @Nullable
  private volatile VirtualFile myRoot;


  public VgoDependencyImpl(@NotNull String importPath,
                           @Nullable String version,
                           @Nullable String goVersion,
                           @Nullable String dirPath,
                           @Nullable VgoDependencyImpl replace,
                           @Nullable Boolean indirect) {
    myImportPath = importPath;
    myVersion = version;
    myGoVersion = goVersion;
    myDirPath = dirPath;
    myReplace = replace;
    myIndirect = indirect;
  }

  @Nullable
  public String getDirPath() {
    // The replacement's path always wins, even when it is null, and it is followed through nested
    // replacements.
    return myReplace != null ? myReplace.getDirPath() : myDirPath;
  }

  @NotNull
  @Override
  public String getImportPath() {
    return myImportPath;
  }

  public boolean isIndirect() {
    return myIndirect != null && myIndirect;
  }

  @NotNull
  @Override
  public String getVersion() {
    // For example, v1.2.0 replaced by a dependency at v1.3.0 reports v1.3.0. A replacement with an
    // empty version leaves v1.2.0 in place.
    if (myReplace != null) {
      String version = myReplace.getVersion();
      if (StringUtil.isNotEmpty(version)) {
        return version;
      }
    }
    return StringUtil.notNullize(myVersion);
  }

  @NotNull
  public String getOriginalVersion() {
    return StringUtil.notNullize(myVersion);
  }

  @Nullable
  @Override
  public String getGoVersion() {
    return myGoVersion;
  }

  @Nullable
  @Override
  public VirtualFile getRoot() {
    // For a replaced dependency only the replacement's own directory path is used. Its own
    // replacement, if any, is not followed here, unlike in getDirPath.
    return myReplace != null ? myReplace.getRootInner() : getRootInner();
  }

  @Nullable
  private VirtualFile getRootInner() {
    if (StringUtil.isEmpty(myDirPath)) {
      return null;
    }
    VirtualFile root = myRoot;
    // A file that was deleted or otherwise invalidated is looked up again. A failed lookup caches
    // null, so the next call tries again.
    if (root == null || !root.isValid()) {
      // In unit test mode, a path containing a URL scheme is resolved through the virtual file
      // manager. Otherwise it is treated as a path on the local file system.
      return myRoot = ApplicationManager.getApplication().isUnitTestMode() && myDirPath.contains("://")
                      ? VirtualFileManager.getInstance().findFileByUrl(myDirPath)
                      : LocalFileSystem.getInstance().findFileByPath(myDirPath);
    }
    return root;
  }

  @Nullable
  public VgoDependencyImpl getReplace() {
    return myReplace;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof VgoDependencyImpl)) return false;
    VgoDependencyImpl that = (VgoDependencyImpl)o;
    return myImportPath.equals(that.myImportPath) &&
           Objects.equals(myVersion, that.myVersion) &&
           Objects.equals(myGoVersion, that.myGoVersion) &&
           Objects.equals(myDirPath, that.myDirPath) &&
           Objects.equals(myReplace, that.myReplace);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myImportPath, myVersion, myGoVersion, myDirPath, myReplace);
  }

  @Override
  public String toString() {
    return myImportPath + "@" + myVersion + " (" + myDirPath + ")";
  }
}
