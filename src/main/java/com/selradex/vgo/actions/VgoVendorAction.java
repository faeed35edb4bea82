/*
 * Runs the VENDOR command of VgoSyncDependencyFix in the directory containing the selected go.mod,
 * passing the command's presentable name.
 */
package com.selradex.vgo.actions;

import com.selradex.vgo.mod.quickfix.VgoSyncDependencyFix;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class VgoVendorAction extends VgoSyncActionBase {
  @Override
  void actionPerformed(Project project, Module module, VirtualFile file) {
    VirtualFile parent = file.getParent();
    // Without a parent there is no directory to run in; isAvailable hides the action in that case.
    if (parent == null) return;
      VgoSyncDependencyFix.Command command = VgoSyncDependencyFix.Command.VENDOR;
      VgoSyncDependencyFix.applyFix(project, module, parent, command.getPresentableName(), command);
  }

  @Override
  boolean isAvailable(Project project, VirtualFile file) {
    return file.getParent() != null;
  }
}
