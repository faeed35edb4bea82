/*
 * Expands a macro to the file-system path of the executable of the Go SDK configured for the
 * current project and module. It gives null when the data context holds no live project or the SDK
 * reports no executable.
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
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("ComponentNotRegistered")
public final class GoExecutableMacro extends Macro implements PathMacro {
  @NotNull
  @Override
  public String getName() {
    return "GoExecPath";
  }

  @NotNull
  @Override
  public String getDescription() {
    return GoBundle.message("go.macro.executable.path.description");
  }

  @Nullable
  @Override
  public String expand(@NotNull DataContext dataContext) {
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    // A disposed project is treated like a missing one, so no SDK lookup runs against it.
    if (project == null || project.isDisposed()) return null;
    // The module lookup may give null; getSdk receives it unchanged.
    Module module = PlatformCoreDataKeys.MODULE.getData(dataContext);
    VirtualFile executable = GoSdkService.getInstance(project).getSdk(module).getExecutable();
    // A missing executable expands to null rather than to an empty string.
    return executable != null ? executable.getPath() : null;
  }
}
