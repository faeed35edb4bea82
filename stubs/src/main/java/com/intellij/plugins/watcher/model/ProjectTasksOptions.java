// Stand-in for the host: ProjectTasksOptions, the file watchers of a project, each with whether it is on.
package com.intellij.plugins.watcher.model;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Service
public final class ProjectTasksOptions {
  private final List<Pair<TaskOptions, Boolean>> myTasks = new CopyOnWriteArrayList<>();

  public static @NotNull ProjectTasksOptions getInstance(@NotNull Project project) {
    return project.getService(ProjectTasksOptions.class);
  }

  public @NotNull List<Pair<TaskOptions, Boolean>> getTasks() {
    return myTasks;
  }
}
