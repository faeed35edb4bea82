// Stand-in for the host: RunContentManager, the runs shown in a project's Run and Debug tool windows.
package com.intellij.execution.ui;

import com.intellij.execution.Executor;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Service
public final class RunContentManager {
  private final List<RunContentDescriptor> myDescriptors = new CopyOnWriteArrayList<>();

  public static @NotNull RunContentManager getInstance(@NotNull Project project) {
    return project.getService(RunContentManager.class);
  }

  /** Without a screen there is no tool window: the run's content is kept. */
  public void showRunContent(@NotNull Executor executor, @NotNull RunContentDescriptor descriptor) {
    myDescriptors.add(descriptor);
  }

  public @NotNull List<RunContentDescriptor> getAllDescriptors() {
    return List.copyOf(myDescriptors);
  }
}
