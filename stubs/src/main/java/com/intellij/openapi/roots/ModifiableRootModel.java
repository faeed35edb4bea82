// Stand-in for the host: ModifiableRootModel, a module's roots open for change.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface ModifiableRootModel extends ModuleRootModel {
  void addContentRoot(@NotNull VirtualFile root);
}
