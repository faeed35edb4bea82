// Stand-in for the host: SyntheticLibraryElementNode, the project view node of a synthetic library; its children are its source roots.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class SyntheticLibraryElementNode extends ProjectViewNode<SyntheticLibrary> {
  public SyntheticLibraryElementNode(@NotNull Project project, @NotNull SyntheticLibrary library, ViewSettings settings) {
    super(project, library, settings);
  }

  @Override
  public @NotNull Collection<? extends AbstractTreeNode<?>> getChildren() {
    Collection<AbstractTreeNode<?>> result = new ArrayList<>();
    Project project = getProject();
    if (project == null) return result;
    PsiManager manager = PsiManager.getInstance(project);
    for (VirtualFile root : getValue().getSourceRoots()) {
      // A source root that is a plain file gets no node here, since findDirectory finds no
      // directory for it; the platform shows such a root as a file node.
      PsiDirectory directory = root.isValid() ? manager.findDirectory(root) : null;
      if (directory != null) result.add(new PsiDirectoryNode(project, directory, getSettings()));
    }
    return result;
  }

  @Override
  protected void update(@NotNull PresentationData presentation) {
    presentation.setPresentableText(getValue().toString());
  }
}
