/*
 * Runs at startup without waiting for indexes. It queues vendor directory recalculation for smart
 * mode and refreshes SDK state, libraries and the resolve cache whenever Go support settings are
 * published outside a batch update. It also turns the exportability sorter on once per
 * application.
 */
package com.selradex.project;

import com.selradex.GoLibrariesUtil;
import com.selradex.sdk.GoSdkService;
import com.selradex.tree.GoExportabilitySorter;
import com.selradex.util.GoUtil;
import com.selradex.vendor.GoVendorDirectoriesCollector;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.ide.util.treeView.smartTree.TreeStructureUtil;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.util.EmptyRunnable;

import org.jetbrains.annotations.NotNull;

final class GoPluginUrgentConfigurator implements StartupActivity.DumbAware {
  private static final String ENABLED_EXPORTABILITY_SORTER = "go.enabled.exportability.sorter";
  @Override
  public void runActivity(@NotNull Project project) {
    if (project.isDisposed()) return;

    DumbService.getInstance(project).runWhenSmart(
      () -> GoVendorDirectoriesCollector.getInstance(project).requestVendorDirectoriesRecalculation()
    );

    // Batch updates are ignored. A disposed module still bumps the SDK count and clears the
    // resolve cache, but its libraries are not updated.
    project.getMessageBus().simpleConnect().subscribe(GoModuleSettings.GO_SUPPORT_TOPIC, (m, batchUpdate) -> {
      if (!batchUpdate && !project.isDisposed()) {
        GoSdkService.getInstance(project).incModificationCount();
        if (!m.isDisposed()) GoLibrariesUtil.updateLibraries(project, EmptyRunnable.getInstance(), null);
        // re-calc module-related data in resolver
        GoUtil.cleanResolveCache(project);
      }
    });

    // Stores true under the sorter's tree-structure property name in application properties,
    // guarded by an application-wide flag.
    GoPluginInitialConfigurator.runOnceForApplication(GoPluginUrgentConfigurator.ENABLED_EXPORTABILITY_SORTER,
                          () -> PropertiesComponent.getInstance().setValue(TreeStructureUtil.getPropertyName(GoExportabilitySorter.INSTANCE.getName()), true));
  }
}
