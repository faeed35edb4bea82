// Stand-in for the host: ProjectViewNode, a project view node that knows the view settings.
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public abstract class ProjectViewNode<T> extends AbstractTreeNode<T> {
  private final ViewSettings mySettings;

  protected ProjectViewNode(Project project, @NotNull T value, ViewSettings settings) {
    super(project, value);
    mySettings = settings;
  }

  public final ViewSettings getSettings() {
    return mySettings;
  }
}
