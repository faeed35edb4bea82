/*
 * Helpers that find Go module roots by walking up from a file to the nearest directory holding a
 * regular go.mod file, and that map a file to a registered module and dependency.
 * findModuleAndDependencyOfFile tries, in order: scratch files by import path, the module root
 * above the file (skipping past any vendor directory), a dependency declared exactly at that root,
 * and finally any dependency root that contains the file. Other helpers pick the dependency cache
 * directory, add a dependency to a module and decide whether vendoring applies. Lookups read the
 * per-project module registry; the class holds no state of its own.
 */
package com.selradex.vgo;

import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoGetPackageUtil;
import com.selradex.vendor.GoVendorDirectoriesCollector;
import com.selradex.vendor.GoVendoringUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.imports.VgoScratchFileService;
import com.selradex.vgo.project.VgoDependency;
import com.selradex.vgo.project.VgoModule;
import com.selradex.vgo.project.VgoModulesRegistry;
import com.intellij.ide.scratch.ScratchUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoUtil {
  public static final String GO_MOD = "go.mod";

  /**
   * A directory counts as a module root only if it has a child named go.mod that is not itself a
   * directory, so a directory named go.mod is ignored.
   */
  private static boolean isVgoModuleInner(@NotNull VirtualFile directory) {
    VirtualFile modFile = directory.findChild(GO_MOD);
    return modFile != null && !modFile.isDirectory();
  }

  @Contract("_, null -> null")
  public static VirtualFile findModuleRootSkippingVendor(@Nullable Module module, @Nullable VirtualFile file) {
    if (file == null) {
      return null;
    }
    // When the file sits under a vendor directory, the search starts at that vendor directory's
    // parent, so go.mod files of vendored packages are passed over and the owning module is found;
    // with no module or no vendor directory it starts at the file itself.
    VirtualFile start = Optional.ofNullable(module)
      .map(m -> GoVendoringUtil.findVendorDirForFile(file, m))
      .map(VirtualFile::getParent)
      .orElse(file);
    return findModuleRoot(start);
  }

  @Nullable
  @Contract("null -> null")
  public static VirtualFile findModuleRoot(@Nullable VirtualFile start) {
    // Checks start itself and then each ancestor, returning the closest match: for /a/b/c.go with
    // only /a/go.mod present, /a/b is rejected and /a is returned. Returns null when no ancestor
    // up to the filesystem root has go.mod.
    for (VirtualFile parent = start; parent != null; parent = parent.getParent()) {
      if (isVgoModuleInner(parent)) {
        return parent;
      }
    }
    return null;
  }

  public static boolean isGoModFile(@Nullable VirtualFile file) {
    return file != null && !file.isDirectory() && GO_MOD.equals(file.getName());
  }

  /**
   * Root chosen in order: the user-configured mod cache, then pkg/mod under the first GOPATH root,
   * then the mod child of the first GOPATH source directory; null if none is found.
   */
  @Nullable
  public static VirtualFile getDependenciesRoot(@NotNull Project project, @Nullable Module module) {
    VirtualFile userDefinedRoot = getUserDefinedDependenciesRoot(project);
    if (userDefinedRoot != null) {
      return userDefinedRoot;
    }
    VirtualFile firstGoPath = ContainerUtil.getFirstItem(GoSdkUtil.getGoPathRoots(project, module));
    if (firstGoPath != null) {
      // For example, a GOPATH root at /go gives /go/pkg/mod.
      File file = new File(VfsUtilCore.virtualToIoFile(firstGoPath), "pkg/mod");
      VirtualFile vgo = VfsUtil.findFileByIoFile(file, false);
      if (vgo != null) {
        return vgo;
      }
      // The directory is not yet known to the virtual filesystem, so an asynchronous refresh is
      // queued for a later call to see it; this call still falls through to the source-root
      // fallback.
      ApplicationManager.getApplication().invokeLater(
        () -> LocalFileSystem.getInstance().refreshIoFiles(Collections.singleton(file), true, false, null));
    }
    VirtualFile firstGoPathSrc = ContainerUtil.getFirstItem(GoSdkUtil.getGoPathSources(project, module, true));
    // A stale source root is skipped rather than asked for its mod child.
    return firstGoPathSrc != null && firstGoPathSrc.isValid() ? firstGoPathSrc.findChild("mod") : null;
  }

  @Nullable
  public static VirtualFile getUserDefinedDependenciesRoot(@NotNull Project project) {
    // The configured cache is honoured only when the project SDK, queried without a module,
    // supports the mod cache environment variable; the setting's URL is then resolved to a file,
    // giving null if it is unset or not found.
    if (!GoSdkService.getInstance(project).getSdk(null).supportsGoModCacheEnvironmentVariable()) {
      return null;
    }
    else {
      return Optional.of(VgoProjectSettings.getInstance(project))
        .map(VgoProjectSettings::getGoModCache)
        .map(VirtualFileManager.getInstance()::findFileByUrl)
        .orElse(null);
    }
  }

  /**
   * This method usually only finds a vgo module, but it can find
   * a dependency if a context file is located in the vgo cache or
   * if a vgo module contains a local dependency (outside of the cache).
   */
  @Nullable
  public static Pair.NonNull<VgoModule, VgoDependency> findModuleAndDependencyOfFile(@NotNull Project project, @NotNull VirtualFile contextFile) {
    // The IDE module is looked up from the file and may be null; the overload below handles that
    // case.
    return findModuleAndDependencyOfFile(project, ModuleUtilCore.findModuleForFile(contextFile, project), contextFile);
  }

  /**
   * A module paired with itself means the file belongs to that module proper; a module paired with
   * a different dependency means the file lies in one of its dependencies.
   */
  @Nullable
  public static Pair.NonNull<VgoModule, VgoDependency> findModuleAndDependencyOfFile(@NotNull Project project,
                                                                                     @Nullable Module module,
                                                                                     @NotNull VirtualFile contextFile) {
    if (GoSdkUtil.isInSdk(project, module, contextFile)) { // leave stdlib and sdk libs alone
      return null;
    }
    // Scratch files live outside the project tree, so they are matched by the import path recorded
    // for them against each registered module's import path.
    if (ScratchUtil.isScratch(contextFile)) {
      String importPath = VgoScratchFileService.getInstance(project).getImportPath(contextFile);
      if (importPath != null) {
        for (VgoModule vgoModule : VgoModulesRegistry.getInstance(project).getModules()) {
          if (importPath.equals(vgoModule.getImportPath())) {
            return Pair.createNonNull(vgoModule, vgoModule);
          }
        }
      }
    }
    VirtualFile moduleRoot = findModuleRootSkippingVendor(module, contextFile);
    if (moduleRoot != null) {
      // Without an IDE module the registry cannot be asked by root, so the root is matched against
      // declared dependencies instead, which covers files inside the cache.
      VgoModule vgoModule = module != null ? VgoModulesRegistry.getInstance(project).findVgoModuleByRoot(module, moduleRoot) : null;
      if (vgoModule != null) {
        return Pair.createNonNull(vgoModule, vgoModule);
      }
      return findModuleAndDependencyOfFileByModuleRoot(project, moduleRoot);
    }
    // Reached only when no go.mod exists above the file; the first module whose dependency root
    // contains the file wins, and a non-strict ancestor check lets the root itself match.
    for (VgoModule vgoModule : VgoModulesRegistry.getInstance(project).getModules()) { // it can be a local (non-cache) dependency!
      for (VgoDependency dependency : vgoModule.getDependencies()) {
        VirtualFile dependencyRoot = dependency.getRoot();
        if (dependencyRoot != null && VfsUtilCore.isAncestor(dependencyRoot, contextFile, false)) {
          return Pair.createNonNull(vgoModule, dependency);
        }
      }
    }
    return null;
  }

  private static Pair.NonNull<VgoModule, VgoDependency> findModuleAndDependencyOfFileByModuleRoot(@NotNull Project project,
                                                                                                 @NotNull VirtualFile moduleRoot) {
    // Forward slashes are used so the path compares with dependency paths on any OS; the first
    // module in registry order declaring a dependency at exactly this root wins.
    String rootPath = PathUtil.toSystemIndependentName(moduleRoot.getPath());
    for (VgoModule vgoModule : VgoModulesRegistry.getInstance(project).getModules()) {
      VgoDependency dependencyAt = vgoModule.findDependencyAt(rootPath);
      if (dependencyAt != null) {
        return Pair.createNonNull(vgoModule, dependencyAt);
      }
    }
    return null;
  }

  public static void addDependencyToGoMod(@NotNull String importPath, @NotNull Project project, @NotNull VgoModule module) {
    // The module's root directory path tells GoGetPackageUtil which module to add the dependency
    // to.
    GoGetPackageUtil.addDependency(importPath, project, module.getRoot().getPath());
  }

  public static boolean anyVgoModuleHasVendor(@NotNull Module module) {
    Collection<VgoModule> vgoModules = VgoModulesRegistry.getInstance(module.getProject()).getModules(module);
    Set<VirtualFile> vendors = GoVendorDirectoriesCollector.getInstance(module.getProject()).getVendorDirectories(module);
    // True when some module of this IDE module has a vendor directory directly inside its root,
    // that is, a vendor directory whose parent equals the module root.
    Set<VirtualFile> vendorParents = ContainerUtil.map2Set(vendors, vendor -> vendor.getParent());
    return ContainerUtil.exists(vgoModules,
      vgoModule -> vendorParents.contains(vgoModule.getRoot()));
  }

  /**
   * Vendoring applies if the SDK for the module enables it by default or the project setting turns
   * on auto vendoring.
   */
  public static boolean isVendoringMode(@NotNull Project project, @Nullable Module module) {
    return GoSdkService.getInstance(project).getSdk(module).supportsModulesWithVendorByDefault()
           || VgoProjectSettings.getInstance(project).isAutoVendoringMode();
  }
}
