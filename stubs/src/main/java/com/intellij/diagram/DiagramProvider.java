// Stand-in for the host: DiagramProvider, a kind of diagram: its element manager, resolver, extras and data model.
package com.intellij.diagram;

import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DiagramProvider<T> {
  public abstract @NotNull String getID();

  public abstract @NotNull String getPresentableName();

  public abstract @NotNull DiagramElementManager<T> getElementManager();

  public abstract @NotNull DiagramVfsResolver<T> getVfsResolver();

  public abstract @NotNull DiagramExtras<T> getExtras();

  public abstract @NotNull DiagramDataModel<T> createDataModel(@NotNull Project project, @Nullable T element, @Nullable VirtualFile file,
                                                               @NotNull DiagramPresentationModel presentationModel);
}
