// Stand-in for the host: AnActionEvent, an invocation of an action with its data and presentation.
package com.intellij.openapi.actionSystem;

import java.awt.event.InputEvent;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AnActionEvent {
  private final DataContext myDataContext;
  private final String myPlace;
  private final Presentation myPresentation;

  /**
   * Drops inputEvent; the host's AnActionEvent keeps it and gives it back from getInputEvent.
   */
  public AnActionEvent(@Nullable InputEvent inputEvent, @NotNull DataContext dataContext, @NotNull String place,
                       @NotNull Presentation presentation) {
    myDataContext = dataContext;
    myPlace = place;
    myPresentation = presentation;
  }

  public static @NotNull AnActionEvent createFromDataContext(@NotNull String place, @Nullable Presentation presentation,
                                                            @NotNull DataContext dataContext) {
    return new AnActionEvent(null, dataContext, place, presentation != null ? presentation : new Presentation());
  }

  public @Nullable Project getProject() {
    return getData(CommonDataKeys.PROJECT);
  }

  public <T> @Nullable T getData(@NotNull DataKey<T> key) {
    return key.getData(myDataContext);
  }

  /** The data, which the action's update made sure is there. */
  public <T> @NotNull T getRequiredData(@NotNull DataKey<T> key) {
    T data = getData(key);
    if (data == null) throw new IllegalStateException("No data for " + key);
    return data;
  }

  public @NotNull DataContext getDataContext() {
    return myDataContext;
  }

  public @NotNull String getPlace() {
    return myPlace;
  }

  public @NotNull Presentation getPresentation() {
    return myPresentation;
  }
}
