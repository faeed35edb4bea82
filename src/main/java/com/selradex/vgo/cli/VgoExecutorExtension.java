/*
 * Works out the extra environment variables for running Go tools, from the project's module
 * settings and what the SDK supports. It only reads the caller's currentEnvironment and returns a
 * new map holding the additions.
 */
package com.selradex.vgo.cli;

import com.selradex.execution.GoRunUtil;
import com.selradex.execution.extension.GoExecutorExtension;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.vgo.VgoUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoExecutorExtension extends GoExecutorExtension {
  @Override
  public Map<String, String> getExtraEnvironment(@NotNull Project project,
                                                 @Nullable Module module,
                                                 @NotNull Map<String, String> currentEnvironment) {
    VgoProjectSettings settings = VgoProjectSettings.getInstance(project);
    Map<String, String> result = new HashMap<>();

    GoSdk sdk = GoSdkService.getInstance(project).getSdk(module);
    // A GO111MODULE value the caller already set is kept. Otherwise it is "on" when integration is
    // enabled, "auto" when the SDK is module-aware by default, and left unset in any other case.
    if (!currentEnvironment.containsKey("GO111MODULE")) {
      if (settings.isIntegrationEnabled()) {
        result.put("GO111MODULE", "on");
      }
      else if (sdk.hasModuleAwareModeByDefault()) {
        result.put("GO111MODULE", "auto");
      }
    }

    // With integration off, the result can hold at most GO111MODULE, and it may be empty.
    if (!settings.isIntegrationEnabled()) {
      return result;
    }

    result.putAll(settings.getEnvironment());

    // Skipped when there is no module.
    if (module != null && !sdk.supportsModulesWithVendorByDefault()) {
      String goflags = currentEnvironment.getOrDefault("GOFLAGS", "");
      // Drops every parameter in the caller's GOFLAGS that starts with -mod=, so the flag appended
      // below is the only one.
      goflags = GoRunUtil.filterOutParameter(goflags, it -> it.startsWith("-mod="));
      // SDKs that don't pick up the vendor directory by default get an explicit -mod flag
      boolean needsVendoring = settings.isAutoVendoringMode() && VgoUtil.anyVgoModuleHasVendor(module);
      // The leading space separates the flag from any remaining flags. When vendoring is not
      // needed, a bare "-mod=" is written.
      goflags += (needsVendoring ? " -mod=vendor" : " -mod=");
      result.put("GOFLAGS", goflags);
    }

    return result;
  }
}
