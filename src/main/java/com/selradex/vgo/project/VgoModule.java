/*
 * Describes a Go module by its root directory, import path, optional Go version and dependency
 * list, and also serves as a dependency whose root is the module directory. Building it without a
 * dependency list marks dependencies as unknown: getDependencies then returns an empty list and
 * findDependencyAt checks only the module root. The main constructor indexes dependencies by
 * canonical directory path for findDependencyAt. Vendor presence is read once at construction, and
 * the hash code is cached lazily and reused by equals as a fast rejection.
 */
package com.selradex.vgo.project;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public class VgoModule implements VgoDependency {
  @NotNull private final VirtualFile myRoot;
  @NotNull @NlsSafe private final String myImportPath;
  private final String myGoVersion;
  private final Collection<VgoDependency> myDependencies;
  private final Map<String, VgoDependency> myDependenciesMap;
  private final boolean myDependenciesAreUnknown;
  private final boolean myHasVendor;
  /**
   * Zero means not yet computed; a real hash of zero is simply recomputed on each call.
   */
  private int myHashCode;

  public VgoModule(@NotNull VirtualFile root,
                   @NotNull String importPath,
                   @Nullable String goVersion,
                   @NotNull Collection<VgoDependency> dependencies) {
    myRoot = root;
    myImportPath = importPath;
    myGoVersion = goVersion;
    myDependencies = dependencies;
    myDependenciesMap = new HashMap<>();
    for (VgoDependency dependency : myDependencies) {
      // Only VgoDependencyImpl instances with a directory path are indexed; others appear in
      // getDependencies but cannot be found by path.
      String path = ObjectUtils.doIfCast(dependency, VgoDependencyImpl.class, VgoDependencyImpl::getDirPath);
      if (path != null) {
        // Keys are canonical paths, while findDependencyAt looks its argument up unchanged, so
        // callers must pass a canonical path to get a match.
        myDependenciesMap.put(FileUtil.toCanonicalPath(path), dependency);
      }
    }
    myDependenciesAreUnknown = false;
    // Read once, so a vendor directory created or removed later is not reflected in this instance.
    myHasVendor = hasVendor(root);
  }

  public VgoModule(@NotNull VirtualFile root, @NotNull String importPath) {
    this.myRoot = root;
    myImportPath = importPath;
    myGoVersion = null;
    // Both stay null here; getDependencies and findDependencyAt check the unknown flag before
    // touching them.
    myDependencies = null;
    myDependenciesMap = null;
    myDependenciesAreUnknown = true;
    myHasVendor = hasVendor(root);
  }

  /**
   * The given map is used as the index directly, so its keys are not canonicalized.
   */
  @TestOnly
  public VgoModule(@NotNull VirtualFile root, @NotNull String importPath, @NotNull Map<String, VgoDependency> dependencies) {
    myRoot = root;
    myImportPath = importPath;
    myGoVersion = null;
    myDependencies = dependencies.values();
    myDependenciesMap = dependencies;
    myDependenciesAreUnknown = false;
    myHasVendor = hasVendor(root);
  }

  private static boolean hasVendor(@NotNull VirtualFile root) {
    // Any direct child named vendor counts, file or directory; nested ones are not looked for.
    return root.findChild("vendor") != null;
  }

  @NotNull
  @Override
  public VirtualFile getRoot() {
    return myRoot;
  }

  @NotNull
  @Override
  public String getImportPath() {
    return myImportPath;
  }

  @Nullable
  @Override
  public String getVersion() {
    // A module as a dependency has no version of its own, so this is always null.
    return null;
  }

  @Nullable
  @Override
  public String getGoVersion() {
    return myGoVersion;
  }

  @NotNull
  public Collection<VgoDependency> getDependencies() {
    return !myDependenciesAreUnknown ? myDependencies : Collections.emptyList();
  }

  public VgoDependency findDependencyAt(@NotNull String filePath) {
    // The unknown flag guards against the null map of the two-argument constructor.
    VgoDependency dependency = !myDependenciesAreUnknown ? myDependenciesMap.get(filePath) : null;
    if (dependency != null) {
      return dependency;
    }
    // Falls back to the module itself: with root /work/app, the query "/work/app" returns this.
    return filePath.equals(getRoot().getPath()) ? this : null;
  }

  public boolean dependenciesAreUnknown() {
    return myDependenciesAreUnknown;
  }

  public boolean hasVendor() {
    return myHasVendor;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    VgoModule vgoModule = (VgoModule)o;
    // Differing cached hashes prove inequality without field comparison; if either hash is still
    // unset, the full comparison runs.
    if (myHashCode != 0 && vgoModule.myHashCode != 0 && myHashCode != vgoModule.myHashCode) {
      return false;
    }
    return Objects.equals(myRoot, vgoModule.myRoot) &&
           Objects.equals(myImportPath, vgoModule.myImportPath) &&
           myDependenciesAreUnknown == vgoModule.myDependenciesAreUnknown &&
           myHasVendor == vgoModule.myHasVendor &&
           Objects.equals(myDependencies, vgoModule.myDependencies) &&
           Objects.equals(myGoVersion, vgoModule.myGoVersion);
  }

  @Override
  public int hashCode() {
    int hashCode = myHashCode;
    if (hashCode == 0) {
      hashCode = Objects.hash(myRoot, myImportPath, myDependenciesAreUnknown, myHasVendor, myDependencies, myGoVersion);
      myHashCode = hashCode;
    }
    return hashCode;
  }

  @Override
  public String toString() {
    return "GoModule{" + myImportPath + "}";
  }
}
