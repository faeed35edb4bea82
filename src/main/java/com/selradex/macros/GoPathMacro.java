/*
 * Expands a macro to the GOPATH value that the SDK utility derives for the current project and
 * module. It gives null when the data context holds no live project.
 */
package com.selradex.macros;

import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoSdkUtil;
import com.intellij.ide.macro.Macro;
import com.intellij.ide.macro.PathListMacro;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("ComponentNotRegistered")
public final class GoPathMacro extends Macro implements PathListMacro {
  @Override
  @NotNull
  public String getName() {
    return "GOPATH";
  }

  @Override
  @NotNull
  public String getDescription() {
    return GoBundle.message("go.macro.file.go.path.description");
  }

  @Override
  @Nullable
  public String expand(@NotNull DataContext dataContext) {
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    // A disposed project is treated like an absent one, so no lookup runs against it.
    if (project == null || project.isDisposed()) return null;
    // The module lookup may give null; the utility receives it as is.
    Module module = PlatformCoreDataKeys.MODULE.getData(dataContext);
    return GoSdkUtil.retrieveGoPath(project, module);
  }
}
