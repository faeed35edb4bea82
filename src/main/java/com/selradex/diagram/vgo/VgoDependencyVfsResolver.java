/*
 * Converts between diagram elements and a saved string so the diagram can be restored. A module is
 * stored as the URL of its root directory, and that URL is resolved back through the IDE module
 * that owns it and the module registry.
 */
package com.selradex.diagram.vgo;

import com.selradex.util.GoUtil;
import com.selradex.vgo.project.VgoDependency;
import com.selradex.vgo.project.VgoModule;
import com.selradex.vgo.project.VgoModulesRegistry;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoDependencyVfsResolver implements DiagramVfsResolver<VgoDependency> {

  @Nullable
  @Override
  public String getQualifiedName(@Nullable VgoDependency element) {
    // Only modules have a root to store. Any other dependency gets an empty string.
    return element instanceof VgoModule ? ((VgoModule)element).getRoot().getUrl() : "";
  }

  @Nullable
  @Override
  public VgoDependency resolveElementByFQN(@NotNull String fqn, @NotNull Project project) {
    // This reverses `getQualifiedName`: the URL is turned back into the root directory, which is
    // then mapped to its IDE module and looked up in the registry.
    VirtualFile root = VirtualFileManager.getInstance().findFileByUrl(fqn);
    Module module = GoUtil.module(project, root);
    return module != null ? VgoModulesRegistry.getInstance(project).findVgoModule(module, root) : null;
  }
}
