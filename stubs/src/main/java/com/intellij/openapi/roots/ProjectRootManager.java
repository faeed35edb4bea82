// Stand-in for the host: ProjectRootManager, the content roots of a project.
package com.intellij.openapi.roots;

import java.util.ArrayList;
import java.util.List;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

@Service
public final class ProjectRootManager {
  private final Project myProject;

  public ProjectRootManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull ProjectRootManager getInstance(@NotNull Project project) {
    return project.getService(ProjectRootManager.class);
  }

  public @NotNull ProjectFileIndex getFileIndex() {
    return ProjectFileIndex.getInstance(myProject);
  }

  /** The content roots of all the modules. */
  public VirtualFile @NotNull [] getContentRoots() {
    List<VirtualFile> result = new ArrayList<>();
    for (Module module : ModuleManager.getInstance(myProject).getModules()) {
      for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) result.add(root);
    }
    return result.toArray(VirtualFile.EMPTY_ARRAY);
  }
}
