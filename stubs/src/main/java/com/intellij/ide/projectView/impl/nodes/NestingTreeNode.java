// Stand-in for the host: NestingTreeNode, a file node that shows related files (by the nesting rules) as its children.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class NestingTreeNode extends PsiFileNode {
  private final Collection<PsiFile> myChildFiles;

  public NestingTreeNode(Project project, @NotNull PsiFile value, ViewSettings settings, @NotNull Collection<PsiFile> childFiles) {
    super(project, value, settings);
    myChildFiles = childFiles;
  }

  @Override
  public Collection<AbstractTreeNode<?>> getChildrenImpl() {
    Collection<AbstractTreeNode<?>> result = new ArrayList<>();
    for (PsiFile file : myChildFiles) result.add(new PsiFileNode(getProject(), file, getSettings()));
    return result;
  }
}
