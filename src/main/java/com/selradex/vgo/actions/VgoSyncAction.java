/*
 * Schedules a dependency update for the selected go.mod through the IDE module's status tracker,
 * and stays available whenever the base class's checks pass.
 */
package com.selradex.vgo.actions;

import com.selradex.vgo.VgoIntegrationManager;
import com.selradex.vgo.VgoStatusTracker;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;

public class VgoSyncAction extends VgoSyncActionBase {
  @Override
  void actionPerformed(Project project, Module module, VirtualFile file) {
    VgoStatusTracker tracker = VgoIntegrationManager.getInstance(project).getTracker(module);
    // With no tracker for the module, nothing is scheduled and the action does nothing.
    if (tracker != null) {
      tracker.scheduleUpdatingDependencies(Collections.singletonList(file));
    }
  }

  @Override
  boolean isAvailable(Project project, VirtualFile file) {
    return true;
  }
}
