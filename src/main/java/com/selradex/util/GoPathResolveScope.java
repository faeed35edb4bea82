/*
 * Builds a search scope for resolving Go references: a fixed list of source roots taken from
 * GoSdkUtil for a module and optional context file, plus that module's content. create gathers the
 * roots and picks the shape of the scope, and contains tests a file against the roots first and
 * the module's content second. Without a module, the scope is widened with the project's own files
 * instead.
 */
package com.selradex.util;

import com.selradex.sdk.GoSdkUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The files references of a Go file can resolve to: the SDK's and GOPATH's sources and the
 * content of the module.
 */
public final class GoPathResolveScope extends GlobalSearchScope {
  @NotNull private final List<VirtualFile> myRoots;
  @Nullable private final Module myModule;

  private GoPathResolveScope(@NotNull Project project, @Nullable Module module, @NotNull Collection<VirtualFile> roots) {
    super(project);
    myModule = module;
    // The roots are copied into a list of the scope's own, so later changes to the caller's
    // collection do not change what the scope holds.
    myRoots = new ArrayList<>(roots);
  }

  @NotNull
  public static GlobalSearchScope create(@NotNull Project project, @Nullable Module module, @Nullable VirtualFile contextFile) {
    List<VirtualFile> roots = new ArrayList<>(GoSdkUtil.getSourcesPathsToLookup(project, module, contextFile));
    if (module == null) {
      // With no module, contains can only match the roots, so project files are added by uniting
      // with the project scope.
      return new GoPathResolveScope(project, null, roots).uniteWith(GlobalSearchScope.projectScope(project));
    }
    return new GoPathResolveScope(project, module, roots);
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    // isAncestor with strict false counts a root itself as well as anything below it.
    for (VirtualFile root : myRoots) {
      if (VfsUtilCore.isAncestor(root, file, false)) return true;
    }
    // A disposed module matches nothing here instead of having its root manager queried.
    return myModule != null && !myModule.isDisposed() && ModuleRootManager.getInstance(myModule).getFileIndex().isInContent(file);
  }
}
