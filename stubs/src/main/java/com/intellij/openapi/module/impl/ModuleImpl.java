// Stand-in for the host: the plain Module, a named part of a project with module-level services.
package com.intellij.openapi.module.impl;

import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

public class ModuleImpl extends ComponentManagerImpl implements Module {
  private final String myName;
  private final Project myProject;
  private final String myModuleFilePath;

  public ModuleImpl(@NotNull String name, @NotNull Project project, @NotNull String moduleFilePath) {
    super((ComponentManagerImpl)project);
    myName = name;
    myProject = project;
    myModuleFilePath = moduleFilePath;
    PluginDescriptorLoader.initModule(this);
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public @NotNull String getModuleFilePath() {
    return myModuleFilePath;
  }

  @Override
  public @NotNull GlobalSearchScope getModuleContentScope() {
    Module module = this;
    return new GlobalSearchScope(myProject) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
          // Every file under a content root counts, excluded folders too, while the IDE's module
          // content scope leaves excluded files out.
          if (VfsUtilCore.isAncestor(root, file, false)) return true;
        }
        return false;
      }
    };
  }

  @Override
  public String toString() {
    return "Module(" + myName + ")";
  }
}
