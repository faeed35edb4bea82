/*
 * Expands a macro to the home directory of the Go SDK chosen for the current project and module,
 * turning the SDK's home URL into a plain path. It gives null when the data context holds no live
 * project.
 */
package com.selradex.macros;

import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoSdkService;
import com.intellij.ide.macro.Macro;
import com.intellij.ide.macro.PathMacro;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("ComponentNotRegistered")
public final class GoRootMacro extends Macro implements PathMacro {
  @NotNull
  @Override
  public String getName() {
    return "GOROOT";
  }

  @NotNull
  @Override
  public String getDescription() {
    return GoBundle.message("go.macro.file.go.root.description");
  }

  @Nullable
  @Override
  public String expand(@NotNull DataContext dataContext) {
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    if (project == null || project.isDisposed()) return null;
    // The module may be null here; getSdk receives it unchanged.
    Module module = PlatformCoreDataKeys.MODULE.getData(dataContext);
    return VfsUtilCore.urlToPath(GoSdkService.getInstance(project).getSdk(module).getHomeUrl());
  }
}
