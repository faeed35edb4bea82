/*
 * Replaces directory nodes under the module-dependencies library in the project tree with nodes
 * labelled by import path, version and any replacement. `modify` acts only when the parent is a
 * synthetic library node wrapping `VgoDependenciesLibrary`. It looks up each child directory's
 * virtual file in that library's dependency map and swaps each match for a `VgoDependencyNode`.
 * Other children pass through unchanged. Each new node builds its label in `updateImpl` after the
 * base directory presentation is filled in.
 */
package com.selradex.vgo.project;

import com.selradex.i18n.GoBundle;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.ide.projectView.impl.nodes.SyntheticLibraryElementNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoTreeStructureProvider implements TreeStructureProvider {
  @NotNull
  @Override
  public Collection<AbstractTreeNode<?>> modify(@NotNull AbstractTreeNode<?> parent,
                                                @NotNull Collection<AbstractTreeNode<?>> children,
                                                ViewSettings settings) {
    if ((parent instanceof SyntheticLibraryElementNode) &&
        ((SyntheticLibraryElementNode)parent).getValue() instanceof VgoLibraryRootsProvider.VgoDependenciesLibrary) {
      Map<VirtualFile, VgoDependency> dependencies =
        ((VgoLibraryRootsProvider.VgoDependenciesLibrary)((SyntheticLibraryElementNode)parent).getValue()).getDependencies();
      Project project = parent.getProject();
      // A replacement node needs a project, so without one the children are returned untouched.
      if (project == null) return children;
      // Mapping keeps every child in its original position, so the tree order is unchanged and
      // only matching entries are swapped.
      List<AbstractTreeNode<?>> modified = ContainerUtil.map(children, node -> {
        AbstractTreeNode child = (AbstractTreeNode)node;

        // `doIfCast` yields null for any child that is not a directory node, which leaves that
        // child as it is.
        PsiDirectory directory =
          ObjectUtils.doIfCast(child, PsiDirectoryNode.class, n -> ((PsiDirectoryNode)n).getValue());

        VgoDependency dependency = directory != null ? dependencies.get(directory.getVirtualFile()) : null;
        return dependency != null ? new VgoDependencyNode(project, directory, dependency, settings) : child;
      });
      //noinspection ConstantConditions
      return modified;
    }
    return children;
  }

  @Nullable
  @Override
  public Object getData(@NotNull Collection<AbstractTreeNode<?>> selected, @NotNull String dataId) {
    // No extra data is contributed for the selected nodes.
    return null;
  }

  /**
   * Directory node whose text, location and tooltip describe one dependency instead of the plain
   * directory name.
   */
  private static class VgoDependencyNode extends PsiDirectoryNode {
    @NotNull private final VgoDependency myDependency;

    VgoDependencyNode(Project project, @NotNull PsiDirectory directory, @NotNull VgoDependency dependency, ViewSettings settings) {
      super(project, directory, settings);
      myDependency = dependency;
    }

    @Override
    protected void updateImpl(@NotNull PresentationData data) {
      // The base call runs first so icon and other directory presentation are kept, and only the
      // fields set below are overridden.
      super.updateImpl(data);

      data.setPresentableText(myDependency.getImportPath());

      // Replacement details exist only on `VgoDependencyImpl`; any other implementation falls back
      // to showing its plain version.
      VgoDependencyImpl from = ObjectUtils.tryCast(myDependency, VgoDependencyImpl.class);
      VgoDependencyImpl to = from != null ? from.getReplace() : null;

      if (to == null) {
        data.setLocationString(myDependency.getVersion());
      }
      else {
        String fromVersion = from.getOriginalVersion();
        String toVersion = to.getOriginalVersion();

        StringBuilder locationBuilder = new StringBuilder();
        // For example, from `v1.0.0` to `v1.2.0` gives "v1.0.0 => v1.2.0 " and then the replaced
        // message. Equal versions or an empty target version show only the source version. An
        // empty source version leaves just the message.
        if (StringUtil.isNotEmpty(fromVersion) && StringUtil.isNotEmpty(toVersion) && !fromVersion.equals(toVersion)) {
          locationBuilder.append(fromVersion).append(" => ").append(toVersion).append(" ");
        }
        else if (StringUtil.isNotEmpty(fromVersion)) {
          locationBuilder.append(fromVersion).append(" ");
        }
        locationBuilder.append(GoBundle.message("go.modules.tree.structure.replaced"));
        data.setLocationString(locationBuilder.toString());

        StringBuilder tooltip = new StringBuilder(to.getImportPath());
        // A tooltip is set only when the replacement has a non-empty import path; its version is
        // appended when present.
        if (tooltip.length() != 0) {
          if (StringUtil.isNotEmpty(toVersion)) tooltip.append(" ").append(toVersion);
          data.setTooltip(GoBundle.message("go.modules.tree.structure.replacement", tooltip.toString()));
        }
      }
    }

    /**
     * Joins text, location and tooltip with spaces; a missing piece appears as "null" through
     * string concatenation.
     */
    public String getTestPresentation() {
      return getPresentation().getPresentableText() + " " +
             getPresentation().getLocationString() + " " + 
             getPresentation().getTooltip();
    }
  }
}
