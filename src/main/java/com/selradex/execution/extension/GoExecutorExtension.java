/*
 * Builds the environment that Go processes are launched with: GOROOT comes from the project or
 * module SDK when that SDK is valid, and GOPATH comes from the GOPATH roots. Entries from every
 * registered extension are then merged on top, so an extension can replace either of those keys. A
 * separate helper turns the bin directories of the GOPATH roots into a PATH-style string.
 */
package com.selradex.execution.extension;

import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoExecutorExtension {
  public static final ExtensionPointName<GoExecutorExtension> EP_NAME = ExtensionPointName.create("com.selradex.executorExtension");

  /**
   * Default hook that adds nothing. Subclasses return extra variables, and the current environment
   * is passed so they can base their values on it.
   */
  public Map<String, String> getExtraEnvironment(@NotNull Project project, @Nullable Module module, @NotNull Map<String, String> currentEnvironment) {
    return Collections.emptyMap();
  }

  @NotNull
  public static Map<String, String> getGoSpecificEnvironment(@NotNull Project project,
                                                             @Nullable Module module,
                                                             @NotNull Map<String, String> currentEnvironment) {
    Map<String, String> result = new HashMap<>();
    GoSdk sdk = GoSdkService.getInstance(project).getSdk(module);
    if (sdk.isValid()) {
      // urlToPath turns the SDK home URL into a plain file path, which is what tools reading
      // GOROOT expect.
      result.put("GOROOT", VfsUtilCore.urlToPath(sdk.getHomeUrl()));
    }

    Collection<VirtualFile> goPath = GoSdkUtil.getGoPathRoots(project, module);
    if (!goPath.isEmpty()) {
      // Roots are turned into system-dependent paths and joined with the platform separator, e.g.
      // roots /a and /b give "/a:/b" on Unix, while Windows uses ';' and backslashes.
      result.put("GOPATH",
                 StringUtil.join(ContainerUtil.map(goPath, virtualFile -> PathUtil.toSystemDependentName(virtualFile.getPath())),
                                 File.pathSeparator));
    }

    // Extensions run in list order and putAll overwrites, so a later extension wins over an
    // earlier one and over GOROOT and GOPATH.
    for (GoExecutorExtension extension : EP_NAME.getExtensionList()) {
      result.putAll(extension.getExtraEnvironment(project, module, currentEnvironment));
    }
    return result;
  }

  /**
   * Joins each bin directory the same way as GOPATH; with no directories the result is an empty
   * string.
   */
  public static String getGoSpecificPathVariable(@NotNull Project project, @Nullable Module module) {
    return StringUtil.join(GoSdkUtil.getGoPathBins(project, module, false),
                           virtualFile -> PathUtil.toSystemDependentName(virtualFile.getPath()), File.pathSeparator);
  }
}
