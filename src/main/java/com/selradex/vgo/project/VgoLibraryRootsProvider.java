/*
 * Supplies the IDE with extra library roots for Go module dependencies, but only while the vgo
 * integration is enabled in project settings. For each Go module of the project it reads the
 * VgoModule entries from the modules registry. It skips entries whose dependencies come from a
 * vendor directory and drops dependencies replaced by a directory inside the project. The
 * dependencies left become one VgoDependenciesLibrary per VgoModule, and every module's
 * dependencies root goes into a single VgoModFilesLibrary that exposes only go.mod files.
 * getRootsToWatch collects these same roots, so changes under them are tracked.
 */
package com.selradex.vgo.project;

import com.selradex.GoFileType;
import com.selradex.project.GoSyntheticLibrary;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoUtil;
import com.selradex.vgo.VgoUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.intellij.icons.AllIcons;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class VgoLibraryRootsProvider extends AdditionalLibraryRootsProvider {
  @NotNull
  @Override
  public Collection<VirtualFile> getRootsToWatch(@NotNull Project project) {
    if (!VgoProjectSettings.getInstance(project).isIntegrationEnabled()) {
      return Collections.emptyList();
    }
    // A set, so a root shared by several modules or dependencies is reported once.
    Collection<VirtualFile> result = new HashSet<>();
    Collection<Module> modules = GoSdkUtil.getGoModules(project);
    for (Module module : modules) {
      ContainerUtil.addIfNotNull(result, VgoUtil.getDependenciesRoot(project, module));
    }
    for (Collection<VgoDependency> dependencies : getModuleDependencies(project, modules).values()) {
      // Dependencies without a resolved root give nothing to watch and are skipped.
      dependencies.stream().map(VgoDependency::getRoot).filter(Objects::nonNull).forEach(result::add);
    }
    return result;
  }

  @NotNull
  @Override
  public Collection<SyntheticLibrary> getAdditionalProjectLibraries(@NotNull Project project) {
    if (!VgoProjectSettings.getInstance(project).isIntegrationEnabled()) {
      return Collections.emptySet();
    }
    Collection<SyntheticLibrary> result = new HashSet<>();
    Collection<Module> modules = GoSdkUtil.getGoModules(project);

    // One library per VgoModule, named by that module's import path.
    for (Map.Entry<VgoModule, Collection<VgoDependency>> entry: getModuleDependencies(project, modules).entrySet()) {
      result.add(new VgoDependenciesLibrary(entry.getKey().getImportPath(), entry.getValue()));
    }

    // Modules without a dependencies root are dropped, yet the go.mod library is still added below
    // even when this set is empty.
    Set<VirtualFile> dependencyRoots = ContainerUtil.map2SetNotNull(modules, module -> VgoUtil.getDependenciesRoot(project, module));
    result.add(new VgoModFilesLibrary(dependencyRoots));

    return result;
  }

  private static Map<VgoModule, Collection<VgoDependency>> getModuleDependencies(@NotNull Project project,
                                                                                 @NotNull Collection<Module> modules) {
    Map<VgoModule, Collection<VgoDependency>> result = new HashMap<>();
    VgoModulesRegistry registry = VgoModulesRegistry.getInstance(project);
    // Content roots are read once here and reused for every dependency check in the loops below.
    List<VirtualFile> contentRoots = Arrays.asList(ProjectRootManager.getInstance(project).getContentRoots());
    for (Module module : modules) {
      for (VgoModule vgoModule : registry.getModules(module)) {
        // A vendoring module gets no map entry at all, so it yields neither a dependencies library
        // nor watched dependency roots.
        if (usesVendor(vgoModule, module)) {
          continue;
        }
        Collection<VgoDependency> dependencies = vgoModule.getDependencies();
        // A dependency replaced by a directory under a content root is dropped, since that
        // directory is already project content.
        List<VgoDependency> filtered = ContainerUtil.filter(
          dependencies, dependency -> !isReplacedWithDirectoryInsideProject(dependency, contentRoots));
        result.put(vgoModule, filtered);
      }
    }
    return result;
  }

  private static boolean usesVendor(@NotNull VgoModule vgoModule, @NotNull Module module) {
    // Both must hold: the module is in vendoring mode and the VgoModule root has a vendor child.
    return VgoUtil.isVendoringMode(module.getProject(), module) && vgoModule.hasVendor();
  }

  // True if the dependency is replaced with a directory located under one of the project's content roots
  private static boolean isReplacedWithDirectoryInsideProject(@NotNull VgoDependency dependency, @NotNull List<VirtualFile> contentRoots) {
    // Only VgoDependencyImpl carries a replacement; any other dependency type gives null and is
    // kept. With strict set to false, a replacement equal to a content root itself also counts as
    // inside.
    VgoDependency replace = ObjectUtils.doIfCast(dependency, VgoDependencyImpl.class, VgoDependencyImpl::getReplace);
    VirtualFile replaceRoot = replace != null ? replace.getRoot() : null;
    return replaceRoot != null && ContainerUtil.exists(contentRoots, root -> VfsUtilCore.isAncestor(root, replaceRoot, false));
  }

  /**
   * Library over the modules' dependencies roots that excludes every file except go.mod.
   */
  private static final class VgoModFilesLibrary extends GoSyntheticLibrary {
    @NotNull
    private final Collection<VirtualFile> myRoots;

    private VgoModFilesLibrary(@NotNull Collection<VirtualFile> roots) {
      // Invalid roots are dropped once, at construction; the filtered list is what equals and
      // hashCode compare.
      this.myRoots = ContainerUtil.filter(roots, VirtualFile::isValid);
    }

    @NotNull
    @Override
    public Collection<VirtualFile> getSourceRoots() {
      return myRoots;
    }

    @NotNull
    @Override
    public Condition<VirtualFile> getExcludeFileCondition() {
      return file -> {
        // Directories are never excluded, so traversal can still reach go.mod files nested below
        // them.
        if (file.isDirectory()) {
          return false;
        }
        return !"go.mod".contentEquals(file.getNameSequence());
      };
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      VgoModFilesLibrary library = (VgoModFilesLibrary)o;
      return myRoots.equals(library.myRoots);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myRoots);
    }
  }

  static final class VgoDependenciesLibrary extends GoSyntheticLibrary implements ItemPresentation {
    @NotNull private final String myModuleName;
    @NotNull private final Map<VirtualFile, VgoDependency> myDependencies;

    private VgoDependenciesLibrary(@NotNull String moduleName, @NotNull Collection<VgoDependency> dependencies) {
      myModuleName = moduleName;
      // Dependencies whose root is missing or invalid are dropped; the rest are keyed by root, and
      // the key set becomes the source roots.
      myDependencies = Collections.unmodifiableMap(JBIterable.from(dependencies)
        .filter(d -> d.getRoot() != null && d.getRoot().isValid())
        .toMap(VgoDependency::getRoot, d -> d));
    }

    @NotNull
    @Override
    public Collection<VirtualFile> getSourceRoots() {
      return myDependencies.keySet();
    }

    @NotNull
    @Override
    public Condition<VirtualFile> getExcludeFileCondition() {
      return file -> {
        if (file.isDirectory()) {
          return false;
        }
        // Since && binds before ||, a file is excluded if GoUtil ignores its name, or if it is
        // neither go.mod nor of the Go file type by name. For example, README.md is excluded,
        // while main.go and go.mod are kept unless fileToIgnore matches them.
        return GoUtil.fileToIgnore(file.getNameSequence())
               || !"go.mod".contentEquals(file.getNameSequence()) && FileTypeManager.getInstance().getFileTypeByFileName(file.getNameSequence()) != GoFileType.INSTANCE;
      };
    }

    @NotNull
    @Override
    public String getPresentableText() {
      // For import path example.com/app this gives "Go Modules <example.com/app>".
      return "Go Modules <" + myModuleName + ">";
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
      VgoDependenciesLibrary library = (VgoDependenciesLibrary)o;
      // Only the module name and the root set are compared, not the dependency objects, matching
      // hashCode.
      return myModuleName.equals(library.myModuleName) && myDependencies.keySet().equals(library.myDependencies.keySet());
    }

    @Override
    public int hashCode() {
      return Objects.hash(myModuleName, myDependencies.keySet());
    }

    @NotNull
    public Map<VirtualFile, VgoDependency> getDependencies() {
      return myDependencies;
    }
  }
}
