/*
 * Exposes each Go module's vendor directories to the IDE as an additional project library, one
 * library per module. For every Go module, the collected vendor directories are filtered down to
 * valid files. A module with nothing left contributes no library. Each library's source roots are
 * exactly those directories, and libraries are compared by module name plus root collection.
 */
package com.selradex.project;

import com.selradex.sdk.GoSdkUtil;
import com.selradex.vendor.GoVendorDirectoriesCollector;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class GoVendorLibraryRootProvider extends AdditionalLibraryRootsProvider {
  @Override
  @NotNull
  public Collection<SyntheticLibrary> getAdditionalProjectLibraries(@NotNull Project project) {
    Collection<SyntheticLibrary> result = new SmartList<>();
    GoVendorDirectoriesCollector directoriesProvider = GoVendorDirectoriesCollector.getInstance(project);
    for (Module module : GoSdkUtil.getGoModules(project)) {
      // Invalid virtual files, such as deleted directories, are dropped so that stale roots are
      // not offered as library sources.
      Collection<VirtualFile> vendorDirectories = ContainerUtil.filter(directoriesProvider.getVendorDirectories(module), c -> c.isValid());
      // Skipping empty results keeps modules without vendor directories from adding an empty
      // library.
      if (!vendorDirectories.isEmpty()) {
        result.add(new GoVendorLibrary(module.getName(), vendorDirectories));
      }
    }
    return result;
  }

  private static final class GoVendorLibrary extends GoSyntheticLibrary {
    @NotNull
    private final String myModuleName;
    @NotNull
    private final Collection<VirtualFile> myRoots;

    private GoVendorLibrary(@NotNull String moduleName, @NotNull Collection<VirtualFile> roots) {
      myModuleName = moduleName;
      myRoots = roots;
    }

    @NotNull
    @Override
    public Collection<VirtualFile> getSourceRoots() {
      return myRoots;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      GoVendorLibrary library = (GoVendorLibrary)o;
      // Equality uses the module name and the roots, so a recomputed library for an unchanged
      // module equals the earlier one. hashCode hashes the same two fields to stay consistent with
      // equals.
      return Objects.equals(myModuleName, library.myModuleName) &&
             Objects.equals(myRoots, library.myRoots);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myModuleName, myRoots);
    }
  }
}
