/*
 * Excludes a module's dependencies directory from the directory index while Vgo integration is
 * enabled, returning a single file pointer to that directory. The pointer's lifetime is tied to
 * the module, or to the disposable a test installs through the static setter, so it is released
 * when that owner is disposed.
 */
package com.selradex.vgo.project;

import com.selradex.vgo.VgoUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootModel;
import com.intellij.openapi.roots.impl.DirectoryIndexExcludePolicy;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.pointers.VirtualFilePointer;
import com.intellij.openapi.vfs.pointers.VirtualFilePointerManager;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public class VgoExcludeRootsPolicy implements DirectoryIndexExcludePolicy {
  @SuppressWarnings("FieldAccessedSynchronizedAndUnsynchronized") @Nullable private static Disposable myTestingDisposable;

  @NotNull
  @Override
  public VirtualFilePointer[] getExcludeRootsForModule(@NotNull ModuleRootModel rootModel) {
    Module module = rootModel.getModule();
    // A disposed module, disabled integration, or a module with no dependencies root produces no
    // exclusions.
    if (module.isDisposed() || !VgoProjectSettings.getInstance(module.getProject()).isIntegrationEnabled()) {
      return VirtualFilePointer.EMPTY_ARRAY;
    }
    VirtualFile dependenciesRoot = VgoUtil.getDependenciesRoot(module.getProject(), module);
    if (dependenciesRoot == null) {
      return VirtualFilePointer.EMPTY_ARRAY;
    }
    // The disposable set by a test takes priority over the module as the pointer's owner. The null
    // argument registers no listener for changes to the pointer.
    return new VirtualFilePointer[]{
      VirtualFilePointerManager.getInstance().create(dependenciesRoot, ObjectUtils.notNull(myTestingDisposable, module), null)
    };
  }

  @TestOnly
  public static void setPointersDisposable(@Nullable Disposable testingDisposable) {
    myTestingDisposable = testingDisposable;
  }
}
