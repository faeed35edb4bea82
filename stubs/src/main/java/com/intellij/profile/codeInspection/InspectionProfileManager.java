// Stand-in for the host: the inspection profile in use in a project.
package com.intellij.profile.codeInspection;

import com.intellij.codeInspection.ex.InspectionProfileImpl;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

public class InspectionProfileManager {
  private static final Map<Project, InspectionProfileManager> INSTANCES = new WeakHashMap<>();

  /**
   * Each project gets one new default profile here, unlike the host, where the current profile
   * comes from the project's inspection settings.
   */
  private final InspectionProfileImpl myCurrentProfile = new InspectionProfileImpl();

  public static @NotNull InspectionProfileManager getInstance(@NotNull Project project) {
    synchronized (INSTANCES) {
      return INSTANCES.computeIfAbsent(project, p -> new InspectionProfileManager());
    }
  }

  public @NotNull InspectionProfileImpl getCurrentProfile() {
    return myCurrentProfile;
  }
}
