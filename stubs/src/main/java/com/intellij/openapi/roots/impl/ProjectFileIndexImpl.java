// Stand-in for the host: the plain ProjectFileIndex, over the modules' content roots, the library providers and the exclude policies.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.pointers.VirtualFilePointer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProjectFileIndexImpl implements ProjectFileIndex {
  private final Project myProject;

  public ProjectFileIndexImpl(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public boolean isInContent(@NotNull VirtualFile file) {
    return getContentRootForFile(file) != null && !isExcluded(file);
  }

  @Override
  public boolean isInLibrary(@NotNull VirtualFile file) {
    // Only provider libraries count here; the host also counts module and project libraries and
    // SDK roots.
    for (AdditionalLibraryRootsProvider provider : AdditionalLibraryRootsProvider.EP_NAME.getExtensionList()) {
      for (SyntheticLibrary library : provider.getAdditionalProjectLibraries(myProject)) {
        if (library.contains(file)) return true;
      }
    }
    return false;
  }

  @Override
  public boolean isInLibrarySource(@NotNull VirtualFile file) {
    return isInLibrary(file);
  }

  @Override
  public boolean isExcluded(@NotNull VirtualFile file) {
    // Only exclude policies count here; the host also counts the module's own excluded folders and
    // files of ignored names.
    Module module = getModuleForFile(file, false);
    if (module == null) return false;
    for (DirectoryIndexExcludePolicy policy : DirectoryIndexExcludePolicy.EP_NAME.getExtensionList()) {
      for (VirtualFilePointer pointer : policy.getExcludeRootsForModule(ModuleRootManager.getInstance(module))) {
        VirtualFile excluded = pointer.getFile();
        if (excluded != null && VfsUtilCore.isAncestor(excluded, file, false)) return true;
      }
    }
    return false;
  }

  @Override
  public @Nullable Module getModuleForFile(@NotNull VirtualFile file) {
    return getModuleForFile(file, true);
  }

  /** The module whose content root holds the file (the innermost root wins). */
  @Override
  public @Nullable Module getModuleForFile(@NotNull VirtualFile file, boolean honorExclusion) {
    Module best = null;
    VirtualFile bestRoot = null;
    for (Module module : ModuleManager.getInstance(myProject).getModules()) {
      for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
        if (VfsUtilCore.isAncestor(root, file, false) && (bestRoot == null || VfsUtilCore.isAncestor(bestRoot, root, true))) {
          best = module;
          bestRoot = root;
        }
      }
    }
    if (best != null && honorExclusion && isExcluded(file)) return null;
    return best;
  }

  @Override
  public @Nullable VirtualFile getContentRootForFile(@NotNull VirtualFile file) {
    VirtualFile bestRoot = null;
    for (Module module : ModuleManager.getInstance(myProject).getModules()) {
      for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
        if (VfsUtilCore.isAncestor(root, file, false) && (bestRoot == null || VfsUtilCore.isAncestor(bestRoot, root, true))) {
          bestRoot = root;
        }
      }
    }
    return bestRoot;
  }
}
