/*
 * Works out the GOPATH-related directories for a project or module: the GOPATH roots, their "src"
 * and "bin" subdirectories, and the vendor directories used to resolve a file. Roots come from
 * user-defined libraries, then from the GOPATH environment when the project allows it. A default
 * GOPATH is used only when nothing else was found. Source roots are derived from the roots and
 * cached, and bin roots combine the SDK executable's directory, the environment's Go bin path and
 * each root's "bin" child.
 */
package com.selradex.project;

import com.selradex.GoEnvironmentUtil;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.Function;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultGoRootsProvider implements GoRootsProvider {
  @Override
  public @NotNull Collection<VirtualFile> getGoPathRoots(@Nullable Project project, @Nullable Module module) {
    Collection<VirtualFile> roots = new SmartList<>();

    // Module libraries win; project libraries are read only when no module is given, so the two
    // sets are never combined.
    if (module != null) {
      roots.addAll(GoLibrariesService.getUserDefinedLibraries(module));
    }
    else if (project != null) {
      roots.addAll(GoLibrariesService.getUserDefinedLibraries(project));
    }
    // With no project there is no setting to consult, so environment GOPATH roots are always added
    // in that case.
    if (project == null || GoProjectLibrariesService.getInstance(project).isUseGoPathFromSystemEnvironment()) {
      roots.addAll(GoSdkUtil.getGoPathsRootsFromEnvironment());
    }
    // The fallback may itself be null, for example when the SDK does not support a default GOPATH,
    // and then an empty collection is returned.
    if (roots.isEmpty()) {
      ContainerUtil.addIfNotNull(roots, getDefaultGoPath(project, module));
    }

    return roots;
  }

  @Override
  public @NotNull Collection<VirtualFile> getGoPathSourcesRoots(@Nullable Project project, @Nullable Module module) {
    // Without a project there is nothing to hold a cache, so the sources are recomputed on every
    // call.
    if (project == null) return getInnerGoPathSources(null, null);
    // Cached on the module when one is given, otherwise on the project, and dropped when the SDK
    // or library dependencies change.
    return CachedValuesManager.getManager(project).getCachedValue(module != null ? (UserDataHolder)module : (UserDataHolder)project, () -> {
      return CachedValueProvider.Result.create(getInnerGoPathSources(project, module),
                                               GoSdkUtil.getSdkAndLibrariesCacheDependencies(project, module));
    });
  }

  @Override
  public @Nullable VirtualFile getDefaultGoPath(@Nullable Project project, @Nullable Module module) {
    // With no project the default GOPATH is returned without checking any SDK.
    if (project != null && !GoSdkService.getInstance(project).getSdk(module).supportsDefaultGoPath()) return null;
    return GoSdkUtil.getDefaultGoPath();
  }

  @Override
  public @NotNull Collection<VirtualFile> getGoPathBinRoots(@Nullable Project project, @Nullable Module module) {
    // Insertion order is kept (SDK directory, environment bin, then GOPATH bins) while duplicates
    // are dropped, e.g. when the environment bin equals a root's "bin".
    Collection<VirtualFile> result = new LinkedHashSet<>();

    if (project != null) {
      VirtualFile executable = GoSdkService.getInstance(project).getSdk(module).getExecutable();
      if (executable != null) {
        ContainerUtil.addIfNotNull(result, executable.getParent());
      }
    }
    String goBinPath = GoEnvironmentUtil.retrieveGoBinFromEnvironment();
    if (goBinPath != null) {
      // A path with no matching virtual file yields null and is skipped.
      ContainerUtil.addIfNotNull(result, VirtualFileManager.getInstance().findFileByUrl(VfsUtilCore.pathToUrl(goBinPath)));
    }
    result.addAll(ContainerUtil.mapNotNull(getGoPathRoots(project, module), new RetrieveSubDirectoryOrSelfFunction("bin")));

    return result;
  }

  @Override
  public boolean isExternal() {
    return true;
  }

  @Override
  public @Nullable Collection<VirtualFile> getVendorDirectoriesInResolveScope(@NotNull Project project,
                                                                              @Nullable Module module,
                                                                              @Nullable VirtualFile file) {
    return GoSdkUtil.collectVendorDirectories(file, GoSdkUtil.getSourcesPathsToLookup(project, module, file));
  }

  private @NotNull List<VirtualFile> getInnerGoPathSources(@Nullable Project project, @Nullable Module module) {
    return ContainerUtil.mapNotNull(getGoPathRoots(project, module), new RetrieveSubDirectoryOrSelfFunction("src"));
  }

  /**
   * Maps a directory to its child of the given name, or keeps the directory when its own name
   * already matches under the file system's case rules. With "src", "/go" maps to "/go/src" and
   * "/go/src" stays as is. A missing child gives null, which mapNotNull drops. A null or invalid
   * file is returned unchanged.
   */
  public static class RetrieveSubDirectoryOrSelfFunction implements Function<VirtualFile, VirtualFile> {
    private final @NotNull String mySubdirName;

    public RetrieveSubDirectoryOrSelfFunction(@NotNull String subdirName) {
      mySubdirName = subdirName;
    }

    @Override
    public VirtualFile fun(VirtualFile file) {
      return file != null && file.isValid() && !FileUtil.namesEqual(mySubdirName, file.getName()) ? file.findChild(mySubdirName) : file;
    }
  }
}
