// Stand-in for the host: DiagramDataModel, the nodes and edges of a diagram.
package com.intellij.diagram;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.Collection;

/**
 * Keeps a diagram's project, provider and builder, which is null until set; subclasses supply
 * nodes and edges, and rebuild just refreshes the model.
 */
public abstract class DiagramDataModel<T> implements Disposable {
  private final Project myProject;
  private final DiagramProvider<T> myProvider;
  private DiagramBuilder myBuilder;

  protected DiagramDataModel(@NotNull Project project, @NotNull DiagramProvider<T> provider) {
    myProject = project;
    myProvider = provider;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull DiagramProvider<T> getProvider() {
    return myProvider;
  }

  public DiagramBuilder getBuilder() {
    return myBuilder;
  }

  public void setBuilder(@NotNull DiagramBuilder builder) {
    myBuilder = builder;
  }

  public abstract @NotNull Collection<? extends DiagramNode<T>> getNodes();

  public abstract @NotNull Collection<? extends DiagramEdge<T>> getEdges();

  public abstract @NotNull String getNodeName(@NotNull DiagramNode<T> node);

  public abstract @Nullable DiagramNode<T> addElement(@Nullable T element);

  public abstract void refreshDataModel();

  public abstract @NotNull ModificationTracker getModificationTracker();

  public void rebuild(T element) {
    refreshDataModel();
  }
}
