/*
 * Test implementation of VgoModuleInfoProvider that answers from a static map filled by tests
 * rather than by examining the go.mod files themselves.
 */
package com.selradex.vgo;

import com.selradex.vgo.project.VgoModule;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ex.ProgressIndicatorEx;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public class VgoModuleInfoProviderForTests implements VgoModuleInfoProvider {
  /**
   * Keyed by module root directory. Being static, it is shared by every instance and across tests
   * until cleared.
   */
  private static final Map<VirtualFile, VgoModule> myModules = new HashMap<>();

  @NotNull
  @Override
  public Promise<Collection<@NotNull VgoRootToModule>> getInfos(@NotNull Collection<@NotNull VirtualFile> goModFiles,
                                                                @NotNull Module module,
                                                                @Nullable ProgressIndicatorEx wrapper) {
    // Each go.mod maps to its parent directory, which is looked up in the map. An unregistered
    // root yields a VgoRootToModule with a null module, and the module and wrapper arguments are
    // ignored.
    Collection<VgoRootToModule> list = StreamEx.of(goModFiles).map(VirtualFile::getParent).map(root -> new VgoRootToModule(root, myModules.get(root))).toList();
    // The promise is already resolved, so callers get results without any asynchronous work.
    return Promises.resolvedPromise(list);
  }

  @TestOnly
  public static void putTestingVgoModule(@NotNull VgoModule vgoModule, @NotNull Disposable disposable) {
    myModules.put(vgoModule.getRoot(), vgoModule);
    // Disposal clears the whole map, not just this entry, so every module registered before that
    // disposable ends is dropped together.
    Disposer.register(disposable, myModules::clear);
  }
}
