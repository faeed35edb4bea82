/*
 * Builds a WSL target environment for Go runs on Windows when the project's Go executable sits on
 * a WSL share, returning null in every other case. `getTargetEnvironment` checks the platform and
 * SDK executable, then hands the parsed WSL path to `createWslConfiguration`. That method fills a
 * Go runtime with Linux-side paths for the binary and GOPATH and attaches it to a configuration
 * for the same distribution.
 */
package com.selradex.execution;

import com.selradex.execution.target.GoLanguageRuntimeConfiguration;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.execution.wsl.WslPath;
import com.intellij.execution.wsl.target.WslTargetEnvironmentConfiguration;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suggests a WSL target environment when the Go SDK executable lives inside a WSL distribution.
 */
public class GoDefaultTargetEnvironmentProvider implements DefaultTargetEnvironmentProvider {
  @Nullable
  @Override
  public TargetEnvironmentConfiguration getTargetEnvironment(@NotNull Project project, @Nullable Module module) {
    // So far we only support WSL as default target for Go on Windows.
    if (!SystemInfo.isWindows) return null;

    GoSdkService sdkService = GoSdkService.getInstance(project);
    GoSdk goSdk = sdkService.getSdk(module);
    // An SDK without a resolved executable gives nothing to locate, so no target is suggested.
    VirtualFile executable = goSdk.getExecutable();
    if (executable == null) return null;

    // Parsing yields null for paths outside a WSL UNC share, which is how ordinary Windows SDKs
    // fall through to the final null.
    WslPath goExecutablePath = WslPath.parseWindowsUncPath(executable.getPath());
    if (goExecutablePath != null) {
      return createWslConfiguration(project, module, goExecutablePath);
    }

    return null;
  }

  @NotNull
  private static WslTargetEnvironmentConfiguration createWslConfiguration(@NotNull Project project,
                                                                          @Nullable Module module,
                                                                          @NotNull WslPath goExecutablePath) {
    WSLDistribution distribution = goExecutablePath.getDistribution();
    WslTargetEnvironmentConfiguration configuration = new WslTargetEnvironmentConfiguration(distribution);
    GoLanguageRuntimeConfiguration runtime = new GoLanguageRuntimeConfiguration();

    // The runtime needs the path as seen inside the distribution, not the Windows UNC form.
    runtime.setGoBinaryPath(goExecutablePath.getLinuxPath());

    List<String> goPathParts = new ArrayList<>();
    for (VirtualFile goPathRoot : GoSdkUtil.getGoPathRoots(project, module)) {
      WslPath path = WslPath.parseWindowsUncPath(goPathRoot.getPath());
      // Only GOPATH roots in the same distribution as the executable are kept; a root on a Windows
      // drive or another distribution cannot be reached from this target and is dropped.
      if (path != null && path.getDistributionId().equals(goExecutablePath.getDistributionId())) {
        goPathParts.add(path.getLinuxPath());
      }
    }
    if (goPathParts.isEmpty()) {
      // With no usable root, the distribution user's home plus "/go" is used, e.g. "<home>/go".
      goPathParts.add(distribution.getUserHome() + "/go");
    }

    // Linux separates GOPATH entries with a colon, so two roots become "/a:/b".
    runtime.setGoPath(StringUtil.join(goPathParts, ":"));

    configuration.addLanguageRuntime(runtime);
    return configuration;
  }
}
