// Stand-in for the host: PsiDirectoryNode, a project view node for a directory; its children are its subdirectories and files.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class PsiDirectoryNode extends BasePsiNode<PsiDirectory> {
  public PsiDirectoryNode(Project project, @NotNull PsiDirectory value, ViewSettings settings) {
    super(project, value, settings);
  }

  @Override
  protected Collection<AbstractTreeNode<?>> getChildrenImpl() {
    // This lists each subdirectory, then each file, and ignores the view settings, unlike the
    // platform node, whose children follow project view options.
    Collection<AbstractTreeNode<?>> result = new ArrayList<>();
    for (PsiDirectory directory : getValue().getSubdirectories()) result.add(new PsiDirectoryNode(getProject(), directory, getSettings()));
    for (PsiFile file : getValue().getFiles()) result.add(new PsiFileNode(getProject(), file, getSettings()));
    return result;
  }

  @Override
  protected void updateImpl(@NotNull PresentationData data) {
    data.setPresentableText(getValue().getName());
    data.setIcon(getValue().getIcon(0));
  }
}
