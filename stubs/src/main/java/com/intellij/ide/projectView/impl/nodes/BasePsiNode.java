// Stand-in for the host: BasePsiNode, a project view node for a PSI element.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public abstract class BasePsiNode<T extends PsiElement> extends ProjectViewNode<T> {
  protected BasePsiNode(Project project, @NotNull T value, ViewSettings settings) {
    super(project, value, settings);
  }

  protected abstract Collection<AbstractTreeNode<?>> getChildrenImpl();

  protected abstract void updateImpl(@NotNull PresentationData data);

  @Override
  public final @NotNull Collection<? extends AbstractTreeNode<?>> getChildren() {
    T value = getValue();
    // The value is not checked for null here, while the platform's BasePsiNode also returns no
    // children when the value is null.
    if (!value.isValid()) return Collections.emptyList();
    Collection<AbstractTreeNode<?>> children = getChildrenImpl();
    return children != null ? children : Collections.emptyList();
  }

  @Override
  protected final void update(@NotNull PresentationData data) {
    if (getValue().isValid()) updateImpl(data);
  }
}
