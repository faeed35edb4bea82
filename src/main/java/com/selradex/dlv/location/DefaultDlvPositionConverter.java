/*
 * Maps local project files to source paths reported by the debugged process and back, choosing
 * from the fixed set of known remote paths. Going to a remote path, it tries an exact path match
 * first, then a remote path that is the only one ending with a suffix taken from the Go import
 * path, then the GOPATH-relative path, then on Windows a WSL Linux path. A suffix match is only
 * accepted when the reverse lookup, which searches the project's filename index by file name and
 * parent directory name, leads back to the same local file. That keeps the two directions of the
 * mapping consistent.
 */
package com.selradex.dlv.location;

import com.selradex.dlv.DlvVm;
import com.selradex.psi.GoFile;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoUtil;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.execution.wsl.WSLUtil;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("WeakerAccess")
public class DefaultDlvPositionConverter implements DlvPositionConverter {
  @NotNull protected final Project myProject;
  @NotNull protected final Set<String> myRemotePaths;

  public DefaultDlvPositionConverter(@NotNull Project project, @NotNull Set<String> remotePaths) {
    myProject = project;
    myRemotePaths = remotePaths;
  }

  @Nullable
  @Override
  public String toRemotePath(@NotNull VirtualFile localFile) {
    String path = localFile.getPath();
    // Try exact path match
    if (myRemotePaths.contains(path)) {
      DlvVm.LOG.debug("Exact path match for local file " + path);
      return path;
    }
    // Try unique suffix match
    String remotePathBySuffix = findRemotePathBySuffix(localFile);
    if (remotePathBySuffix != null) {
      VirtualFile parent = localFile.getParent();
      if (parent != null) {
        // Checks the suffix match in reverse; if another local file with the same name and parent
        // directory fits better, the mapping is refused as ambiguous.
        VirtualFile bestMatch = getBestMatch(remotePathBySuffix, localFile.getName(), parent.getName());
        if (localFile.equals(bestMatch)) {
          return remotePathBySuffix;
        }
        if (bestMatch != null) {
          DlvVm.LOG.debug("Several files can be mapped to remote path " + remotePathBySuffix + ": " + path + ", " + bestMatch.getPath());
        }
        else {
          DlvVm.LOG.debug("Cannot check best match for remote path " + remotePathBySuffix);
        }
      }
    }
    return null;
  }

  @Nullable
  @Override
  public VirtualFile toLocalFile(@NotNull String remotePath) {
    // Only the file name and its parent directory name are used to find candidates; the full
    // remote path is used only to rank them.
    String name = PathUtil.getFileName(remotePath);
    String parentName = PathUtil.getFileName(PathUtil.getParentPath(remotePath));
    return getBestMatch(remotePath, name, parentName);
  }

  @Nullable
  private VirtualFile getBestMatch(@NotNull String remotePath, String name, String parentName) {
    // The index query runs inside a read action because it reads project model and index data.
    List<VirtualFile> collect = ReadAction.compute(() -> ContainerUtil.filter(
      FilenameIndex.getVirtualFilesByName(name, GlobalSearchScope.allScope(myProject)),
      file -> file.getParent() != null && parentName.equals(file.getParent().getName())));
    if (collect.size() == 1) return collect.get(0);
    // With several candidates, keeps the one with the smallest StringUtil.difference against the
    // remote path; no candidates gives null.
    return collect.stream().min((v1, v2) -> Comparing.compare(StringUtil.difference(v1.getPath(), remotePath),
                                                              StringUtil.difference(v2.getPath(), remotePath))).orElse(null);
  }

  @Nullable
  private String findRemotePathBySuffix(@NotNull VirtualFile localFile) {
    String path = localFile.getPath();

    // An import path such as a/b with file x.go gives the suffix a/b/x.go; it is null for non-Go
    // files or files without an import path.
    String importPathSuffix = getPathUsingImportPath(myProject, localFile);
    String remotePath = findUniqueRemotePathBySuffix(importPathSuffix);
    if (remotePath != null) {
      DlvVm.LOG.debug("Import path suffix " + importPathSuffix + " matches remote path " + remotePath);
      return remotePath;
    }
    DlvVm.LOG.debug("Cannot find unique remote path by suffix " + importPathSuffix);

    // Falls back to the path relative to the first source root that is a prefix of the file path,
    // or to the full path if none is.
    String goPathSuffix = stripGoPathsPrefix(myProject, localFile);
    remotePath = findUniqueRemotePathBySuffix(goPathSuffix);
    if (remotePath != null) {
      DlvVm.LOG.debug("Gopath suffix " + goPathSuffix + " matches remote path " + remotePath);
      return remotePath;
    }
    DlvVm.LOG.debug("Cannot find unique remote path by suffix " + goPathSuffix);

    // Only files under the \\wsl$\ UNC share are tried this way; the path relative to each
    // distribution's root is made absolute with a leading slash to match paths seen inside Linux.
    if (SystemInfo.isWindows && FileUtil.toSystemDependentName(path).startsWith("\\\\wsl$\\")) {
      for (WSLDistribution wsl : WSLUtil.getAvailableDistributions()) {
        VirtualFile uncRoot = wsl.getUNCRootVirtualFile(false);
        String pathInLinux = uncRoot != null ? VfsUtilCore.getRelativePath(localFile, uncRoot, '/') : null;
        if (pathInLinux != null) {
          if (!pathInLinux.startsWith(("/"))) pathInLinux = "/" + pathInLinux;
          remotePath = findUniqueRemotePathBySuffix(pathInLinux);
          if (remotePath != null) {
            DlvVm.LOG.debug("WSL path " + pathInLinux + " matches remote path " + remotePath);
            return remotePath;
          }
        }
      }
    }
    return null;
  }

  @NotNull
  private static String stripGoPathsPrefix(@NotNull Project project, @NotNull VirtualFile file) {
    return stripRootPrefix(GoSdkUtil.getSourcesPathsToLookup(project, GoUtil.module(project, file), file), file);
  }

  @NotNull
  protected static String stripRootPrefix(@NotNull Iterable<VirtualFile> roots, @NotNull VirtualFile file) {
    String filePath = file.getPath();
    for (VirtualFile goRootFile : roots) {
      String path = PathUtil.toSystemIndependentName(goRootFile.getPath());
      String trimmed = StringUtil.trimStart(filePath, path);
      // A shorter result means the root really was a prefix and was removed.
      if (trimmed.length() < filePath.length()) {
        return trimmed;
      }
    }
    return filePath;
  }

  @Nullable
  private static String getPathUsingImportPath(@NotNull Project project, @NotNull VirtualFile file) {
    PsiFile psiFile = ReadAction.compute(() -> PsiManager.getInstance(project).findFile(file));
    if (psiFile instanceof GoFile) {
      String importPath = ReadAction.compute(() -> ((GoFile)psiFile).getImportPath(false));
      if (importPath != null) {
        return importPath + "/" + file.getName();
      }
    }
    return null;
  }

  @Nullable
  protected String findUniqueRemotePathBySuffix(@Nullable String suffix) {
    // getOnlyItem yields null unless exactly one remote path ends with the suffix, so an ambiguous
    // suffix counts as no match.
    return suffix != null ? ContainerUtil.getOnlyItem(ContainerUtil.filter(myRemotePaths, remotePath -> remotePath.endsWith(suffix))) : null;
  }
}
