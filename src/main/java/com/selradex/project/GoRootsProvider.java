package com.selradex.project;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ThreeState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

/**
 * Supplies the GOPATH roots of a project or module: the roots themselves, their {@code src} and
 * {@code bin} directories, and the vendor directories visible from a directory.
 */
public interface GoRootsProvider {
  ExtensionPointName<GoRootsProvider> EP_NAME = ExtensionPointName.create("com.selradex.rootsProvider");

  @NotNull
  Collection<VirtualFile> getGoPathRoots(@Nullable Project project, @Nullable Module module);

  @NotNull
  Collection<VirtualFile> getGoPathSourcesRoots(@Nullable Project project, @Nullable Module module);

  @NotNull
  Collection<VirtualFile> getGoPathBinRoots(@Nullable Project project, @Nullable Module module);

  @Nullable
  default VirtualFile getDefaultGoPath(@Nullable Project project, @Nullable Module module) {
    return null;
  }

  /**
   * Whether the roots lie outside the project (GOPATH from the settings or the environment).
   */
  boolean isExternal();

  /**
   * Whether the GOPATH sources should be indexed as libraries; UNSURE leaves it to the settings.
   */
  @NotNull
  default ThreeState indexGoPathSources(@NotNull Project project) {
    return ThreeState.UNSURE;
  }

  /**
   * The vendor directories seen from the given directory, nearest first; null when this provider
   * has no answer.
   */
  @Nullable
  default Collection<VirtualFile> getVendorDirectoriesInResolveScope(@NotNull Project project,
                                                                     @Nullable Module module,
                                                                     @Nullable VirtualFile directory) {
    return null;
  }
}
