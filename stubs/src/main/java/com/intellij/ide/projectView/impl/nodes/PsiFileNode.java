// Stand-in for the host: PsiFileNode, a project view node for a file (a leaf).
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class PsiFileNode extends BasePsiNode<PsiFile> {
  public PsiFileNode(Project project, @NotNull PsiFile value, ViewSettings settings) {
    super(project, value, settings);
  }

  @Override
  public Collection<AbstractTreeNode<?>> getChildrenImpl() {
    // A file node is always a leaf here, unlike the platform node, which lists the contents of an
    // archive file as its children.
    return Collections.emptyList();
  }

  @Override
  protected void updateImpl(@NotNull PresentationData data) {
    data.setPresentableText(getValue().getName());
    data.setIcon(getValue().getIcon(0));
  }
}
