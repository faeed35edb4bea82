// Stand-in for the host: ProjectManager, the open projects and the default (template) project.
package com.intellij.openapi.project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public class ProjectManager {
  public static final Topic<ProjectManagerListener> TOPIC = new Topic<>("Project open and close events", ProjectManagerListener.class);

  private static final ExtensionPointName<StartupActivity> POST_STARTUP_ACTIVITY = ExtensionPointName.create("com.intellij.postStartupActivity");
  private static final ProjectManager INSTANCE = new ProjectManager();

  private final List<Project> myOpenProjects = new CopyOnWriteArrayList<>();
  private volatile Project myDefaultProject;

  protected ProjectManager() {
  }

  public static @NotNull ProjectManager getInstance() {
    return INSTANCE;
  }

  public @NotNull Project @NotNull [] getOpenProjects() {
    return myOpenProjects.toArray(new Project[0]);
  }

  /** The project that holds the defaults for new projects; it has no folder. */
  public @NotNull Project getDefaultProject() {
    if (myDefaultProject == null) {
      synchronized (this) {
        if (myDefaultProject == null) myDefaultProject = new ProjectImpl("Default (Template) Project", null, true);
      }
    }
    return myDefaultProject;
  }

  /**
   * Marks the host's project open, tells the TOPIC listeners, runs the registered post-startup activities
   * and then the work that waited for the project to open.
   */
  public void openProject(@NotNull ProjectImpl project) {
    project.setOpen(true);
    myOpenProjects.add(project);
    ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).projectOpened(project);
    for (StartupActivity activity : POST_STARTUP_ACTIVITY.getExtensionList()) activity.runActivity(project);
    StartupManager.getInstance(project).projectOpened();
  }
}
