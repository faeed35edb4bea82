// Stand-in for the host: RunContentManager, the runs shown in a project's Run and Debug tool windows.
package com.intellij.execution.ui;

import com.intellij.execution.Executor;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.impl.ToolWindowImpl;
import org.jetbrains.annotations.NotNull;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Service
public final class RunContentManager {
  private final Project myProject;
  private final List<RunContentDescriptor> myDescriptors = new CopyOnWriteArrayList<>();

  public RunContentManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull RunContentManager getInstance(@NotNull Project project) {
    return project.getService(RunContentManager.class);
  }

  /** The run's content is kept and shown in a tab of its executor's tool window (Run, Debug), which is made visible and active. */
  public void showRunContent(@NotNull Executor executor, @NotNull RunContentDescriptor descriptor) {
    myDescriptors.add(descriptor);
    ToolWindowImpl window = (ToolWindowImpl)ToolWindowManager.getInstance(myProject).getToolWindow(executor.getToolWindowId());
    if (descriptor.getComponent() != null) window.addContent(descriptor.getDisplayName(), descriptor.getComponent());
    window.activate(null);
  }

  public @NotNull List<RunContentDescriptor> getAllDescriptors() {
    return List.copyOf(myDescriptors);
  }
}
