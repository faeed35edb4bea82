// Stand-in for the host: DiagramBuilder, draws a diagram from its data model; there is no screen to draw on here.
package com.intellij.diagram;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class DiagramBuilder implements Disposable {
  private final Project myProject;
  private final DiagramDataModel<?> myDataModel;

  public DiagramBuilder(@NotNull Project project, @NotNull DiagramDataModel<?> dataModel) {
    myProject = project;
    myDataModel = dataModel;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull DiagramDataModel<?> getDataModel() {
    return myDataModel;
  }

  /** Reads the data model again; without a screen nothing is redrawn. */
  public void update() {
    myDataModel.refreshDataModel();
  }

  @Override
  public void dispose() {
  }
}
