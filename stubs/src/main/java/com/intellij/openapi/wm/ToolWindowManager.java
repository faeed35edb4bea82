// Stand-in for the host: ToolWindowManager, the tool windows of a project, one for each id.
package com.intellij.openapi.wm;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;
import com.intellij.openapi.wm.impl.ToolWindowImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Service
public final class ToolWindowManager {
  private final Project myProject;
  private final Map<String, ToolWindowImpl> myWindows = new ConcurrentHashMap<>();
  private volatile String myActiveId;

  public ToolWindowManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull ToolWindowManager getInstance(@NotNull Project project) {
    return project.getService(ToolWindowManager.class);
  }

  /** The project's tool window of that id (Run, Debug, Learn, Project, ...), hidden until it is shown; none for no id. */
  public @Nullable ToolWindow getToolWindow(@Nullable String id) {
    return id == null ? null : myWindows.computeIfAbsent(id, key -> new ToolWindowImpl(this, key));
  }

  /** The id of the window that has the focus: the last one activated; none before. */
  public @Nullable String getActiveToolWindowId() {
    return myActiveId;
  }

  /** The window of that id was activated: the project's {@link ToolWindowManagerListener}s are told. */
  public void setActiveToolWindowId(@NotNull String id) {
    myActiveId = id;
    myProject.getMessageBus().syncPublisher(ToolWindowManagerListener.TOPIC).stateChanged(this);
  }
}
