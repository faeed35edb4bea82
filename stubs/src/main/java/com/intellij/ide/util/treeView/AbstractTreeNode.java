// Stand-in for the host: AbstractTreeNode, a node of a tree view holding a value of the project.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractTreeNode<T> {
  private final Project myProject;
  private final T myValue;
  private final PresentationData myPresentation = new PresentationData();

  protected AbstractTreeNode(Project project, @NotNull T value) {
    myProject = project;
    myValue = value;
  }

  public final @Nullable Project getProject() {
    return myProject;
  }

  public final T getValue() {
    return myValue;
  }

  public abstract @NotNull Collection<? extends AbstractTreeNode<?>> getChildren();

  protected abstract void update(@NotNull PresentationData presentation);

  /** Recomputes and returns how the node is shown. */
  public final @NotNull PresentationData getPresentation() {
    update(myPresentation);
    return myPresentation;
  }

  public int getTypeSortWeight(boolean sortByType) {
    return 0;
  }

  public boolean expandOnDoubleClick() {
    return true;
  }

  @Override
  public String toString() {
    return String.valueOf(getPresentation().getPresentableText());
  }
}
