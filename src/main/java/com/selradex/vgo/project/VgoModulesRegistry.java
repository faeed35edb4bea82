/*
 * Keeps, for each project module, a map from vgo module root directory to the vgo module at that
 * root, and bumps its inherited modification tracker on every applied change. Readers query the
 * maps under the object lock. Writers either merge a partial list of root-to-module pairs
 * (updateModules) or replace a module's whole map (updateAllModules). Each writer acts only when
 * the input differs from the stored state. It then wraps the actual mutation in a runnable and
 * passes it to updateModuleDependencies, which hands it to GoLibrariesUtil.updateLibraries, in
 * some cases only after an asynchronous refresh of the dependencies root. A disposed module's
 * entry is simply dropped.
 */
package com.selradex.vgo.project;

import com.selradex.GoLibrariesUtil;
import com.selradex.vgo.VgoRootToModule;
import com.selradex.vgo.VgoUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.impl.CoreProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the vgo modules of each project module, keyed by the vgo module root.
 */
public class VgoModulesRegistry extends SimpleModificationTracker {
  @NotNull private final Project myProject;
  /**
   * An initial capacity of one suits a single-module project, the case getModules() treats as a
   * fast path.
   */
  @NotNull private final Map<Module, Map<VirtualFile, VgoModule>> myModules = new HashMap<>(1);

  public VgoModulesRegistry(@NotNull Project project) {
    myProject = project;
  }

  public static VgoModulesRegistry getInstance(@NotNull Project project) {
    return project.getService(VgoModulesRegistry.class);
  }

  @NotNull
  public synchronized Collection<VgoModule> getModules() {
    // With exactly one project module, that module's values view is returned as is and stays
    // backed by its stored map. Otherwise, every module's values are flattened into a new
    // LinkedHashSet, which keeps encounter order and drops a VgoModule that appears under several
    // modules.
    if (myModules.size() == 1) {
      return getModules(myModules.keySet().iterator().next());
    }
    return StreamEx.ofValues(myModules).toFlatCollection(Map::values, LinkedHashSet::new);
  }

  @NotNull
  public synchronized Collection<VgoModule> getModules(@NotNull Module module) {
    Map<VirtualFile, VgoModule> modules = myModules.get(module);
    return modules != null ? modules.values() : Collections.emptyList();
  }

  @Nullable
  public synchronized VgoModule findVgoModuleByRoot(@NotNull Module module, @NotNull VirtualFile vgoModuleRoot) {
    Map<VirtualFile, VgoModule> modules = myModules.get(module);
    return modules != null ? modules.get(vgoModuleRoot) : null;
  }

  @Nullable
  public VgoModule findVgoModule(@NotNull Module module, @Nullable VirtualFile contextFile) {
    // Yields null when no vgo module root is found for the context file, and also when that root
    // has no module registered for this project module.
    VirtualFile vgoModuleRoot = VgoUtil.findModuleRootSkippingVendor(module, contextFile);
    if (vgoModuleRoot == null) return null;
    return findVgoModuleByRoot(module, vgoModuleRoot);
  }

  /**
   * Merges rather than replaces: a pair with a module adds or overwrites the entry for its root, a
   * pair with a null module removes it, and roots absent from the collection are kept.
   */
  public synchronized void updateModules(@NotNull Module module, @NotNull Collection<VgoRootToModule> vgoModules) {
    if (module.isDisposed()) {
      myModules.remove(module);
      return;
    }
    Map<VirtualFile, VgoModule> existingModules = myModules.computeIfAbsent(module, __ -> new HashMap<>());
    // A change exists when any pair's module differs from what is stored for its root. For
    // example, a pair (root, null) for an unknown root compares null with null, so it counts as no
    // change.
    boolean modified = ContainerUtil.or(vgoModules, vgoModule -> {
      VgoModule existingModule = existingModules.get(vgoModule.getRoot());
      return !Comparing.equal(vgoModule.getModule(), existingModule);
    });
    if (modified) {
      // The map is not changed here; the runnable captures this same map instance and writes into
      // it when it runs.
      updateModuleDependencies(module, () -> changeRoots(vgoModules, existingModules));
    }
  }

  /**
   * Locks again because the runnable can run later from the refresh callback, outside the caller's
   * lock. Every applied change increments the modification count.
   */
  private synchronized void changeRoots(@NotNull Collection<VgoRootToModule> vgoModules, @NotNull Map<VirtualFile, VgoModule> existingModules) {
    for (VgoRootToModule vgoModule : vgoModules) {
      if (vgoModule.getModule() != null) {
        existingModules.put(vgoModule.getRoot(), vgoModule.getModule());
      }
      else {
        existingModules.remove(vgoModule.getRoot());
      }
    }
    incModificationCount();
  }

  public synchronized void updateAllModules(@NotNull Module module, @NotNull Collection<VgoRootToModule> vgoModules) {
    if (module.isDisposed()) {
      myModules.remove(module);
      return;
    }
    // Pairs with a null module map to null and are skipped, so only roots that have a module
    // remain.
    Map<VirtualFile, VgoModule> newModules = ContainerUtil.map2MapNotNull(vgoModules, vgoModule -> vgoModule.getModule() != null ? vgoModule : null);
    
    Map<VirtualFile, VgoModule> existingModules = myModules.get(module);
    // When the module has no entry yet, existingModules is null and equals returns false, so the
    // first call for a module always applies, even with an empty collection.
    if (!newModules.equals(existingModules)) {
      updateModuleDependencies(module, () -> changeRoots(module, newModules));
    }
  }
  
  private synchronized void changeRoots(@NotNull Module module, @NotNull Map<VirtualFile, VgoModule> newModules) {
    myModules.put(module, newModules);
    incModificationCount();
  }
  
  /**
   * If a dependencies root exists and the run is not headless, or headless runs keep tasks
   * asynchronous, the root is refreshed recursively and asynchronously, and the library update
   * starts only from the refresh callback. Otherwise the update starts at once.
   */
  private void updateModuleDependencies(@NotNull Module module, Runnable changeRoots) {
    VirtualFile dependenciesRoot = VgoUtil.getDependenciesRoot(myProject, module);
    if (dependenciesRoot != null &&
        (!ApplicationManager.getApplication().isHeadlessEnvironment() || CoreProgressManager.shouldKeepTasksAsynchronousInHeadlessMode())) {
      dependenciesRoot.refresh(true, true, () -> {
        GoLibrariesUtil.updateLibraries(myProject, changeRoots, null);
      });
    }
    else {
      GoLibrariesUtil.updateLibraries(myProject, changeRoots, null);
    }
  }
}
