/*
 * Holds the application-wide Go library settings as a persisted service whose storage does not
 * roam between machines. It reports every open project as the set to notify, since these settings
 * apply to all of them.
 */
package com.selradex.project;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

import org.jetbrains.annotations.NotNull;

@State(name = "GoLibraries", storages = @Storage(value = "goLibraries.xml", roamingType = RoamingType.DISABLED, exportable = true))
public final class GoApplicationLibrariesService extends GoLibrariesService<GoLibrariesState> {

  public GoApplicationLibrariesService() {
    super(new GoLibrariesState());
  }

  @Override
  protected Project @NotNull [] getProjectsToNotify() {
    return ProjectManager.getInstance().getOpenProjects();
  }

  /**
   * Fetched as an application-level service, so every caller gets the same instance.
   */
  public static GoApplicationLibrariesService getInstance() {
    return ApplicationManager.getApplication().getService(GoApplicationLibrariesService.class);
  }
}
