package com.selradex.sdk;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.vfs.VirtualFile;
import com.selradex.project.GoSyntheticLibrary;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The project's Go SDK as a library: its roots to attach (the sources), so that the host indexes them with the project.
 */
public class GoSdkLibraryRootsProvider extends AdditionalLibraryRootsProvider {
  @NotNull
  @Override
  public Collection<SyntheticLibrary> getAdditionalProjectLibraries(@NotNull Project project) {
    Collection<VirtualFile> roots = GoSdkService.getInstance(project).getSdk(null).getRootsToAttach();
    return roots.isEmpty() ? List.of() : List.of(new GoSyntheticLibrary() {
      @NotNull
      @Override
      public Collection<VirtualFile> getSourceRoots() {
        return roots;
      }
    });
  }
}
