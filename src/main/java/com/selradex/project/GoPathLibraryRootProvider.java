/*
 * Supplies GOPATH source directories to the IDE as extra project libraries so they are indexed
 * next to the project's own content. getRootsToWatch collects the local GOPATH source and bin
 * directories of every Go module for watching, but only outside unit test mode and when the
 * project libraries service asks for the whole GOPATH to be indexed. getAdditionalProjectLibraries
 * builds one GoPathLibrary per Go module unless a GoRootsProvider extension answers NO, passing
 * the project's content roots as exclusions. Each library keeps only valid roots outside those
 * content roots and hides non-Go or ignored files.
 */
package com.selradex.project;

import com.selradex.GoFileType;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoUtil;
import com.intellij.icons.AllIcons;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class GoPathLibraryRootProvider extends AdditionalLibraryRootsProvider {
  @NotNull
  @Override
  public Collection<VirtualFile> getRootsToWatch(@NotNull Project project) {
    // In unit test mode nothing is watched, whatever the settings say.
    if (ApplicationManager.getApplication().isUnitTestMode()) return Collections.emptySet();
    GoProjectLibrariesService projectLibrariesService = GoProjectLibrariesService.getInstance(project);
    if (!projectLibrariesService.isIndexEntireGopath()) return Collections.emptySet();

    // A set, so a directory shared by several modules is requested only once.
    Set<VirtualFile> watchRequest = new HashSet<VirtualFile>();
    for (Module module : GoSdkUtil.getGoModules(project)) {
      watchRequest.addAll(GoSdkUtil.getGoPathSources(project, module, true));
      watchRequest.addAll(GoSdkUtil.getGoPathBins(project, module, true));
    }
    // Roots outside the local file system are dropped from the watch request.
    return ContainerUtil.filter(watchRequest, new Condition<VirtualFile>() {
      @Override
      public boolean value(VirtualFile object) {
        return object.isInLocalFileSystem();
      }
    });
  }

  @NotNull
  @Override
  public Collection<SyntheticLibrary> getAdditionalProjectLibraries(@NotNull Project project) {
    // The first extension answering NO ends the call with an empty set; any other answer falls
    // through the switch and the loop goes on.
    for (GoRootsProvider provider : GoRootsProvider.EP_NAME.getExtensions()) {
      switch (provider.indexGoPathSources(project)) {
        case NO:
          return Collections.emptySet();
      }
    }
    Collection<SyntheticLibrary> libraries = new HashSet<SyntheticLibrary>();
    // Content roots are handed over as exclusions so GOPATH directories already under the project
    // are not also offered as library roots.
    VirtualFile[] moduleBasedExclusions = ProjectRootManager.getInstance(project).getContentRoots();
    for (Module module : GoSdkUtil.getGoModules(project)) {
      libraries.add(new GoPathLibrary(module.getName(), GoSdkUtil.getGoPathSources(project, module, true), moduleBasedExclusions));
    }
    return libraries;
  }

  private static final class GoPathLibrary extends GoSyntheticLibrary implements ItemPresentation {
    @NotNull private final String myModuleName;
    @NotNull private final Collection<VirtualFile> myRoots;
    @NotNull private final HashSet<VirtualFile> myExclusions;

    private GoPathLibrary(@NotNull String moduleName,
                          @NotNull Collection<VirtualFile> roots,
                          @NotNull VirtualFile... exclusions) {
      myModuleName = moduleName;
      // Must be assigned before the filter below, because its condition reads myExclusions while
      // filtering.
      myExclusions = ContainerUtil.newHashSet(exclusions);
      myRoots = ContainerUtil.filter(roots, new Condition<VirtualFile>() {
        @Override
        public boolean value(VirtualFile file) {
          for (VirtualFile exclusion : myExclusions) {
            // With strict set to false, a root equal to a content root is dropped as well as one
            // nested inside it.
            if (VfsUtilCore.isAncestor(exclusion, file, false)) return false;
          }
          // Deleted or otherwise invalid roots are left out.
          return file.isValid();
        }
      });
      // Runs after filtering, so these extra exclusions never affect which roots are kept; each
      // kept root's child named mod, when present, is excluded.
      for (VirtualFile root : myRoots) {
        ContainerUtil.addIfNotNull(myExclusions, root.findChild("mod"));
      }
    }

    @NotNull
    @Override
    public Collection<VirtualFile> getSourceRoots() {
      return myRoots;
    }

    @NotNull
    @Override
    public Set<VirtualFile> getExcludedRoots() {
      return myExclusions;
    }

    @NotNull
    @Override
    public Condition<VirtualFile> getExcludeFileCondition() {
      return new Condition<VirtualFile>() {
        @Override
        public boolean value(VirtualFile file) {
          // Directories are never excluded here, so Go files nested below them stay reachable.
          if (file.isDirectory()) return false;
          // For example, a.go is kept unless fileToIgnore flags its name, while a.txt is excluded
          // because its type is not the Go file type.
          return GoUtil.fileToIgnore(file.getNameSequence()) ||
                 FileTypeManager.getInstance().getFileTypeByFileName(file.getNameSequence()) != GoFileType.INSTANCE;
        }
      };
    }

    @NotNull
    @Override
    public String getPresentableText() {
      // A module named app is shown as GOPATH <app>.
      return "GOPATH <" + myModuleName + ">";
    }

    @NotNull
    @Override
    public Icon getIcon(boolean unused) {
      return AllIcons.Nodes.PpLib;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      GoPathLibrary library = (GoPathLibrary)o;

      // Equality covers name, roots and exclusions, so the HashSet in
      // getAdditionalProjectLibraries keeps one copy of identical libraries.
      if (!myModuleName.equals(library.myModuleName)) return false;
      if (!myRoots.equals(library.myRoots)) return false;
      if (!myExclusions.equals(library.myExclusions)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      // Combines the same three fields as equals, keeping hashCode consistent with it.
      int result = myModuleName.hashCode();
      result = 31 * result + myRoots.hashCode();
      result = 31 * result + myExclusions.hashCode();
      return result;
    }
  }
}
