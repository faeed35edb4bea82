/*
 * Translates between local project files and the file paths a Delve debug session reports, for
 * projects that use Go modules. toRemotePath finds the file's module root and matches its
 * module-relative path against the known remote paths by suffix. It rejects the match when another
 * module root holds a file at the same relative path that fits the remote path at least as well.
 * Files outside any module are looked up under a user-defined dependencies root or a GOPATH
 * pkg/mod cache. toLocalFile resolves remote paths that begin with a module root's directory name,
 * and each direction falls back to the inherited default converter.
 */
package com.selradex.vgo.dlv;

import com.selradex.dlv.DlvVm;
import com.selradex.dlv.location.DefaultDlvPositionConverter;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoUtil;
import com.selradex.vgo.VgoUtil;
import com.selradex.vgo.project.VgoModule;
import com.selradex.vgo.project.VgoModulesRegistry;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoDlvPositionConverter extends DefaultDlvPositionConverter {
  /**
   * When null, toLocalFile tries every Go module of the project instead of this one.
   */
  @Nullable private final Module myModule;

  public VgoDlvPositionConverter(@NotNull Project project, @Nullable Module module, @NotNull Set<String> remotePaths) {
    super(project, remotePaths);
    myModule = module;
  }

  @Nullable
  @Override
  public String toRemotePath(@NotNull VirtualFile localFile) {
    String localFilePath = localFile.getPath();
    VirtualFile moduleRoot = VgoUtil.findModuleRoot(localFile);
    if (moduleRoot != null) {
      String pathRelativeToModuleRoot = VfsUtilCore.getRelativePath(localFile, moduleRoot, '/');
      if (pathRelativeToModuleRoot != null) {
        // getOnlyItem yields null for both zero and several matches, so only a single unambiguous
        // remote path is accepted.
        List<String> matched = findRemotePathsBySuffix(moduleRoot, pathRelativeToModuleRoot);
        String remotePath = ContainerUtil.getOnlyItem(matched);
        if (remotePath != null) {
          // A unique suffix match is still dropped if another module root has a file at the same
          // relative path, since the remote path could belong to either file.
          VirtualFile alternativeMatch = getAlternativeMatch(localFile, moduleRoot, pathRelativeToModuleRoot, remotePath);
          if (alternativeMatch == null) {
            return remotePath;
          }
          else {
            DlvVm.LOG.debug("Several local files can be mapped to remote path " + remotePath + ": " +
                            localFilePath + ", " + alternativeMatch.getPath() + "; skip mapping.");
          }
        }
        else {
          DlvVm.LOG.debug("Cannot find unique remote path for file in go module: " + localFilePath);
        }
      }
      // Reached when module-relative matching failed or was ambiguous; it retries with the path
      // relative to the GOPATH roots of the file's module.
      String remotePath = findUniqueRemotePathBySuffix(stripGoPathsPrefix(myProject, localFile));
      if (remotePath != null) {
        return remotePath;
      }
    }
    else {
      DlvVm.LOG.debug("Cannot find go module for " + localFilePath + " in the project, check module cache");
      // No module root means the file may be a downloaded dependency, so the module cache
      // locations are checked.
      String remotePath = mapFileFromGoPathModuleCache(localFile);
      if (remotePath != null) {
        return remotePath;
      }
      DlvVm.LOG.debug("Cannot find mapping in module cache");
    }
    // The default converter is the last resort in both branches.
    return super.toRemotePath(localFile);
  }

  @NotNull
  private List<String> findRemotePathsBySuffix(@NotNull VirtualFile moduleRoot, @NotNull String pathFromModuleRoot) {
    String suffix = pathFromModuleRoot;
    VirtualFile parent = moduleRoot;
    List<String> matched = getPathsWithSuffix(myRemotePaths, suffix);
    // extend the suffix with parent directory names until the match is unambiguous
    while (matched.size() > 1 && parent != null) {
      // For example, "a/b.go" matches "/x/m1/a/b.go" and "/y/m2/a/b.go"; with a module root named
      // m1 the suffix becomes "m1/a/b.go" and one path remains. The loop can also end with zero
      // matches or after running out of ancestors.
      suffix = parent.getName() + "/" + suffix;
      matched = getPathsWithSuffix(matched, suffix);
      parent = parent.getParent();
    }
    return matched;
  }

  @NotNull
  private static List<String> getPathsWithSuffix(@NotNull Collection<String> paths, @NotNull String suffix) {
    String slashSuffix = "/" + suffix;
    // Requiring a whole-path match or a preceding slash stops suffix "b.go" from matching
    // "/src/xb.go".
    List<String> result = ContainerUtil.filter(paths, path -> path.equals(suffix) || path.endsWith(slashSuffix));
    DlvVm.LOG.debug(result.size() + " " + StringUtil.pluralize("path", result.size()) + " matched by suffix " +
                    suffix + (result.isEmpty() ? "" : ": " + result));
    return result;
  }

  @Nullable
  private VirtualFile getAlternativeMatch(@NotNull VirtualFile localFile,
                                          @NotNull VirtualFile moduleRoot,
                                          @NotNull String pathRelativeToModuleRoot,
                                          @NotNull String remotePath) {
    String localPath = localFile.getPath();
    Collection<VgoModule> modules = VgoModulesRegistry.getInstance(myProject).getModules();
    List<VirtualFile> roots = ContainerUtil.map(modules, vgoModule -> vgoModule.getRoot());
    for (VirtualFile root : roots) {
      if (!root.equals(moduleRoot)) {
        VirtualFile alternativeFile = root.findFileByRelativePath(pathRelativeToModuleRoot);
        // The comparison uses >=, so a tie also counts as an alternative and makes the mapping
        // ambiguous.
        if (alternativeFile != null &&
            StringUtil.commonSuffixLength(alternativeFile.getPath(), remotePath) >=
            StringUtil.commonSuffixLength(localPath, remotePath)) {
          return alternativeFile;
        }
      }
    }
    return null;
  }

  @Nullable
  private String mapFileFromGoPathModuleCache(@NotNull VirtualFile localFile) {
    VirtualFile userDefinedRoot = VgoUtil.getUserDefinedDependenciesRoot(myProject);
    // A user-defined dependencies root takes precedence over the GOPATH module caches.
    if (userDefinedRoot != null && VfsUtilCore.isAncestor(userDefinedRoot, localFile, false)) {
      return findUniqueRemotePath(userDefinedRoot, localFile);
    }
    for (Module goModule : GoSdkUtil.getGoModules(myProject)) {
      for (VirtualFile goPathRoot : GoSdkUtil.getGoPathRoots(myProject, goModule)) {
        VirtualFile pkgDir = goPathRoot.findChild("pkg");
        VirtualFile pkgModDir = pkgDir != null && pkgDir.isDirectory() ? pkgDir.findChild("mod") : null;
        if (pkgModDir != null && VfsUtilCore.isAncestor(pkgModDir, localFile, false)) {
          // The path is stripped relative to the GOPATH root, not pkg/mod, so the suffix searched
          // begins with "pkg/mod/".
          return findUniqueRemotePath(goPathRoot, localFile);
        }
      }
    }
    return null;
  }

  @Nullable
  private String findUniqueRemotePath(@NotNull VirtualFile root, @NotNull VirtualFile localFile) {
    String relativePath = stripRootPrefix(Collections.singleton(root), localFile);
    return findUniqueRemotePathBySuffix(relativePath);
  }

  @NotNull
  private static String stripGoPathsPrefix(@NotNull Project project, @NotNull VirtualFile file) {
    // The GOPATH roots come from the module that contains the file.
    return stripRootPrefix(GoSdkUtil.getGoPathRoots(project, GoUtil.module(project, file)), file);
  }

  @Nullable
  @Override
  public VirtualFile toLocalFile(@NotNull String remotePath) {
    if (myModule != null) {
      VirtualFile localFile = toLocalFile(remotePath, myModule);
      if (localFile != null) return localFile;
    }
    else {
      for (Module module : GoSdkUtil.getGoModules(myProject)) {
        VirtualFile localFile = toLocalFile(remotePath, module);
        if (localFile != null) return localFile;
      }
    }
    return super.toLocalFile(remotePath);
  }

  @Nullable
  private VirtualFile toLocalFile(@NotNull String remotePath, @NotNull Module module) {
    for (VgoModule vgoModule : VgoModulesRegistry.getInstance(myProject).getModules(module)) {
      VirtualFile root = vgoModule.getRoot();
      // For example, a root named "proj" and remote path "/proj/main.go" give prefix "/proj/", and
      // "main.go" is resolved under the root. The leading slash is copied so that relative remote
      // paths also match.
      String prefix = (StringUtil.startsWithChar(remotePath, '/') ? "/" : "") + root.getName() + "/";
      if (remotePath.startsWith(prefix)) {
        VirtualFile localFile = root.findFileByRelativePath(StringUtil.trimStart(remotePath, prefix));
        if (localFile != null) return localFile;
      }
    }
    return null;
  }
}
