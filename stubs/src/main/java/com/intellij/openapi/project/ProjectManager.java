// Stand-in for the host: ProjectManager, the open projects and the default (template) project.
package com.intellij.openapi.project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectConfigurator;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public class ProjectManager {
  public static final Topic<ProjectManagerListener> TOPIC = new Topic<>("Project open and close events", ProjectManagerListener.class);

  private static final ExtensionPointName<DirectoryProjectConfigurator> DIRECTORY_PROJECT_CONFIGURATOR =
    ExtensionPointName.create("com.intellij.directoryProjectConfigurator");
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
   * Marks the host's project open, has its content and library files indexed (registered as they are looked up), has
   * the registered directory configurators set up its folder (with its first module; on the event thread those that
   * need it), tells the TOPIC listeners, runs the registered post-startup activities and then the work that waited for
   * the project to open.
   */
  public void openProject(@NotNull ProjectImpl project) {
    openProject(project, false);
  }

  /** As {@link #openProject(ProjectImpl)}, telling the directory configurators whether the new-project wizard made the project. */
  public void openProject(@NotNull ProjectImpl project, boolean isProjectCreatedWithWizard) {
    project.setOpen(true);
    FileBasedIndex.getInstance().registerProject(project);
    configureDirectory(project, isProjectCreatedWithWizard);
    myOpenProjects.add(project);
    ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).projectOpened(project);
    for (StartupActivity activity : POST_STARTUP_ACTIVITY.getExtensionList()) activity.runActivity(project);
    StartupManager.getInstance(project).projectOpened();
  }

  private static void configureDirectory(@NotNull ProjectImpl project, boolean isProjectCreatedWithWizard) {
    String basePath = project.getBasePath();
    VirtualFile baseDir = basePath != null ? LocalFileSystem.getInstance().findFileByPath(basePath) : null;
    if (baseDir == null) return;
    Module[] modules = ModuleManager.getInstance(project).getModules();
    Ref<Module> moduleRef = Ref.create(modules.length > 0 ? modules[0] : null);
    for (DirectoryProjectConfigurator configurator : DIRECTORY_PROJECT_CONFIGURATOR.getExtensionList()) {
      Runnable configure = () -> configurator.configureProject(project, baseDir, moduleRef, isProjectCreatedWithWizard);
      if (configurator.isEdtRequired()) ApplicationManager.getApplication().invokeAndWait(configure);
      else configure.run();
    }
  }
}
