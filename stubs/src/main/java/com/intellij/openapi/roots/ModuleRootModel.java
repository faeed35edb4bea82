// Stand-in for the host: ModuleRootModel, the content roots of a module.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface ModuleRootModel {
  @NotNull Module getModule();

  VirtualFile @NotNull [] getContentRoots();
}
