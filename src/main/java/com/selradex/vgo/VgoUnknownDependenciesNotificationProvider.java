/*
 * Shows a banner on files of the vgo module file type. It appears only when integration is
 * enabled, the owning module is in vendoring mode, a vgo module is found for the file, that
 * module's dependencies are unknown and its root has a vendor child. The banner's action asks the
 * module's tracker to schedule a dependency update for this file.
 */
package com.selradex.vgo;

import com.selradex.i18n.GoBundle;
import com.selradex.util.GoUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.mod.VgoFileType;
import com.selradex.vgo.project.VgoModule;
import com.selradex.vgo.project.VgoModulesRegistry;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.EditorNotifications;

import java.util.Collections;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoUnknownDependenciesNotificationProvider extends EditorNotifications.Provider<EditorNotificationPanel> {
  /**
   * Identifies this provider's panel to EditorNotifications.
   */
  @NotNull
  private static final Key<EditorNotificationPanel> KEY = Key.create("VgoUnknownDependenciesNotificationProvider.KEY");

  @NotNull
  @Override
  public Key<EditorNotificationPanel> getKey() {
    return KEY;
  }

  @Nullable
  @Override
  public EditorNotificationPanel createNotificationPanel(@NotNull VirtualFile file, @NotNull FileEditor editor, @NotNull Project project) {
    // The settings and file-type checks run first and return null, which means no banner.
    if (!VgoProjectSettings.getInstance(project).isIntegrationEnabled() ||
        !FileTypeRegistry.getInstance().isFileOfType(file, VgoFileType.INSTANCE)) {
      return null;
    }

    Module module = GoUtil.module(project, file);
    if (module == null || !VgoUtil.isVendoringMode(project, module)) {
      return null;
    }

    VgoModule vgoModule = VgoModulesRegistry.getInstance(project).findVgoModule(module, file);
    // The banner needs all three: a vgo module, dependencies marked unknown and a vendor entry
    // directly under the module root.
    if (vgoModule == null || !vgoModule.dependenciesAreUnknown() || vgoModule.getRoot().findChild("vendor") == null) {
      return null;
    }

    return createUnknownDependenciesPanel(project, module, file, editor);
  }

  @NotNull
  private static EditorNotificationPanel createUnknownDependenciesPanel(@NotNull Project project,
                                                                        @NotNull Module module,
                                                                        @NotNull VirtualFile goMod,
                                                                        @NotNull FileEditor fileEditor) {
    EditorNotificationPanel panel = new EditorNotificationPanel(fileEditor);
    panel.setText(GoBundle.message("go.modules.unknown.dependencies.notification.text"));
    panel.setToolTipText(GoBundle.message("go.modules.unknown.dependencies.notification.tooltip"));
    // The retry label's message receives "go list" as its parameter.
    panel.createActionLabel(GoBundle.message("go.modules.unknown.dependencies.notification.retry", "go list"),
                            () -> Optional.ofNullable(VgoIntegrationManager.getInstance(project).getTracker(module))
                                          .ifPresent(t -> t.scheduleUpdatingDependencies(Collections.singletonList(goMod))));

    return panel;
  }
}
