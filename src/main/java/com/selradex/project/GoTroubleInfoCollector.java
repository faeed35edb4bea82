/*
 * Builds a plain-text troubleshooting report for a project. For each Go module it lists the SDK
 * version and home, the GOPATH, whether the entire GOPATH is indexed, the build target and the
 * content roots. It then adds the path of the local Delve debugger and its version output. The
 * version comes from running the binary with the version argument and reading its standard output,
 * and any failure is written into the report text instead of being thrown. The collector names
 * itself Go.
 */
package com.selradex.project;

import com.selradex.execution.GoRunUtil;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoTargetSystem;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.io.StreamUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.troubleshooting.TroubleInfoCollector;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class GoTroubleInfoCollector implements TroubleInfoCollector {

  @Override
  public @NotNull String collectInfo(@NotNull Project project) {
    StringBuilder result = new StringBuilder();

    for (Module module : GoSdkUtil.getGoModules(project)) {
      result.append("Module `").append(module.getName()).append("`\n");
      GoSdk sdk = GoSdkService.getInstance(project).getSdk(module);
      result.append("GOROOT (").append(sdk.getVersion()).append("): ").append(sdk.getHomeUrl()).append('\n');
      result.append("GOPATH: ").append(GoSdkUtil.retrieveGoPath(project, module)).append('\n');
      result.append("GOPATH indexing: ").append(GoProjectLibrariesService.getInstance(project).isIndexEntireGopath() ? "enabled" : "disabled").append('\n');
      result.append("Build target: ").append(GoTargetSystem.forModule(module)).append('\n');
      result.append("Content roots\n");
      for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
        result.append(root.getPath()).append('\n');
      }
      // Each module block ends with two newlines, so consecutive modules are separated by blank
      // lines.
      result.append("\n\n");
    }

    String delvePath = GoRunUtil.localDlv().getAbsolutePath();
    result.append("Delve path: ").append(delvePath).append('\n');
    result.append("Delve version:\n'").append(getDelveVersion(delvePath)).append("'\n");

    return result.toString();
  }

  private static @NotNull String getDelveVersion(@NotNull String delvePath) {
    try {
      // Output is read after waiting up to five seconds. The wait's result is ignored, so reading
      // goes ahead even if dlv has not exited by then.
      Process process = new ProcessBuilder().command(delvePath, "version").start();
      //noinspection ResultOfMethodCallIgnored
      process.waitFor(5, TimeUnit.SECONDS);
      return StreamUtil.readText(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).trim();
    }
    catch (Exception e) {
      String details = e.getMessage();
      // Some exceptions carry no message. In that case the fully qualified class name is used, so
      // the report line still says what went wrong.
      if (details == null) details = e.getClass().getName();
      return "failed to execute 'dlv version': " + details;
    }
  }

  @Override
  public String toString() {
    return "Go";
  }
}
