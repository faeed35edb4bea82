/*
 * Builds the Go-modules section of a troubleshooting report. It returns an empty string when the
 * project has no Go modules. Otherwise it gives four lines: the integration flag, the
 * auto-vendoring flag, the number of registered vgo modules and their total dependency count.
 * `toString` supplies the section title.
 */
package com.selradex.vgo;

import com.selradex.sdk.GoSdkUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.project.VgoModule;
import com.selradex.vgo.project.VgoModulesRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.troubleshooting.TroubleInfoCollector;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class VgoTroubleInfoCollector implements TroubleInfoCollector {

  @NotNull
  @Override
  public String collectInfo(@NotNull Project project) {
    if (GoSdkUtil.getGoModules(project).isEmpty()) return "";
    StringBuilder result = new StringBuilder();
    Collection<VgoModule> vgoModules = VgoModulesRegistry.getInstance(project).getModules();

    // Both flags are read from the project settings at collection time.
    result.append("Go modules enabled: ").append(VgoProjectSettings.getInstance(project).isIntegrationEnabled()).append('\n')
      .append("Go auto-vendoring mode enabled: ").append(VgoProjectSettings.getInstance(project).isAutoVendoringMode()).append('\n')
      .append("Go modules count: ").append(vgoModules.size()).append("\n")
      .append("Go modules dependencies count: ").append(vgoModules.stream().mapToInt(it -> it.getDependencies().size()).sum()).append("\n");

    return result.toString();
  }

  @Override
  public String toString() {
    return "Go Modules";
  }
}
