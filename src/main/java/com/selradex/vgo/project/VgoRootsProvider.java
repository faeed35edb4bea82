/*
 * Supplies Go roots for vgo mode. It reports no GOPATH roots, source roots or bin roots, and it
 * answers NO to indexing GOPATH sources while vgo integration is enabled, UNSURE otherwise. Its
 * real work is choosing which vendor directories are in resolve scope for a directory. Inside the
 * SDK sources, those directories are bounded by the SDK source directory. Elsewhere, they are
 * bounded by the vgo module roots that VgoModulesRegistry holds for the module.
 */
package com.selradex.vgo.project;

import com.selradex.project.GoRootsProvider;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.vgo.VgoUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoRootsProvider implements GoRootsProvider {
  @Override
  public @NotNull Collection<VirtualFile> getGoPathRoots(@Nullable Project project, @Nullable Module module) {
    return Collections.emptyList();
  }

  @Override
  public @NotNull Collection<VirtualFile> getGoPathSourcesRoots(@Nullable Project project, @Nullable Module module) {
    return Collections.emptyList();
  }

  @Override
  public @NotNull Collection<VirtualFile> getGoPathBinRoots(@Nullable Project project, @Nullable Module module) {
    return Collections.emptyList();
  }

  @Override
  public boolean isExternal() {
    return false;
  }

  @Override
  public ThreeState indexGoPathSources(@NotNull Project project) {
    return VgoProjectSettings.getInstance(project).isIntegrationEnabled() ? ThreeState.NO : ThreeState.UNSURE;
  }

  @Override
  public @Nullable Collection<VirtualFile> getVendorDirectoriesInResolveScope(@NotNull Project project,
                                                                             @Nullable Module module,
                                                                             @Nullable VirtualFile directory) {
    // Returns null, not an empty collection, when the directory or module is missing, integration
    // is off, or the module is not in vendoring mode.
    if (directory == null ||
        module == null ||
        !VgoProjectSettings.getInstance(project).isIntegrationEnabled() ||
        !VgoUtil.isVendoringMode(project, module)) {
      return null;
    }

    if (GoSdkUtil.isInSdk(project, module, directory)) {
      // Throws if the module's SDK reports no source directory.
      VirtualFile sdkSrcDir = Objects.requireNonNull(GoSdkService.getInstance(project).getSdk(module).getSrcDir());
      List<VirtualFile> vendorDirs = GoSdkUtil.collectVendorDirectories(directory, Collections.singleton(sdkSrcDir));

      // When the SDK sources have a go.mod, only the first vendor directory is kept
      if (vendorDirs.isEmpty()) {
        return vendorDirs;
      }
      else if (sdkSrcDir.findChild("go.mod") == null) {
        return vendorDirs;
      }
      else {
        return vendorDirs.subList(0, 1);
      }
    }

    Collection<VgoModule> modules = VgoModulesRegistry.getInstance(project).getModules(module);
    // The registered vgo module roots serve both as the bounds for collecting vendor directories
    // and as the test for each vendor directory's parent.
    Set<VirtualFile> moduleRoots = ContainerUtil.map2Set(modules, VgoModule::getRoot);

    List<VirtualFile> vendorDirectories = GoSdkUtil.collectVendorDirectories(directory, moduleRoots);
    // Takes the first collected vendor directory whose parent is a registered module root. For
    // example, with roots {/a, /a/b} and vendor directories collected as [/a/b/vendor, /a/vendor],
    // the result is /a/b/vendor.
    VirtualFile vendorDirectoryInClosestParentModule = ContainerUtil.find(vendorDirectories, vendorDirectory -> {
      VirtualFile parent = vendorDirectory.getParent();
      return moduleRoots.contains(parent);
    });

    // Gives an empty set when no vendor directory matched, otherwise a set holding that one
    // directory.
    return ContainerUtil.createMaybeSingletonSet(vendorDirectoryInClosestParentModule);
  }
}
