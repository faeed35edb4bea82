// Stand-in for the host: ModuleRootManager, the content roots of a module.
package com.intellij.openapi.roots;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

@Service
public final class ModuleRootManager implements ModifiableRootModel {
  private final Module myModule;
  private final List<VirtualFile> myContentRoots = new CopyOnWriteArrayList<>();

  public ModuleRootManager(@NotNull Module module) {
    myModule = module;
  }

  public static @NotNull ModuleRootManager getInstance(@NotNull Module module) {
    return module.getService(ModuleRootManager.class);
  }

  @Override
  public @NotNull Module getModule() {
    return myModule;
  }

  @Override
  public VirtualFile @NotNull [] getContentRoots() {
    return myContentRoots.stream().filter(VirtualFile::isValid).toArray(VirtualFile[]::new);
  }

  @Override
  public void addContentRoot(@NotNull VirtualFile root) {
    // Takes effect at once, without the commit and roots-changed event of the host's
    // ModifiableRootModel.
    if (!myContentRoots.contains(root)) myContentRoots.add(root);
  }

  public void removeContentRoot(@NotNull VirtualFile root) {
    myContentRoots.remove(root);
  }

  public @NotNull ModuleFileIndex getFileIndex() {
    // Files under excluded directories still count as content here, unlike the host's module
    // index.
    return file -> {
      for (VirtualFile root : getContentRoots()) {
        if (VfsUtilCore.isAncestor(root, file, false)) return true;
      }
      return false;
    };
  }
}
