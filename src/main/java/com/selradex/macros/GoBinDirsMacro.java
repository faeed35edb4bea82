/*
 * Expands a macro into a path list of two parts, joined with the platform path separator. The
 * first part is the process PATH value and the second is the Go-related environment path computed
 * for the current project and module. Expansion yields null when the data context holds no live
 * project.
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
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("ComponentNotRegistered")
public final class GoBinDirsMacro extends Macro implements PathListMacro {
  @NotNull
  @Override
  public String getName() {
    return "GoBinDirs";
  }

  @NotNull
  @Override
  public String getDescription() {
    return GoBundle.message("go.macro.bin.dirs.description");
  }

  @Nullable
  @Override
  public String expand(@NotNull DataContext dataContext) {
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    // Without a live project there is nothing to resolve, so the macro expands to null rather than
    // to an empty list.
    if (project == null || project.isDisposed()) return null;
    Module module = PlatformCoreDataKeys.MODULE.getData(dataContext);

    Collection<String> paths = new ArrayList<String>();
    // nullize with true turns blank or whitespace-only values into null so addIfNotNull drops
    // them; for example, an unset PATH and a Go path of "/go/bin" join to just "/go/bin", with no
    // leading separator.
    ContainerUtil.addIfNotNull(paths, StringUtil.nullize(EnvironmentUtil.getValue("PATH"), true));
    ContainerUtil.addIfNotNull(paths, StringUtil.nullize(GoSdkUtil.retrieveEnvironmentPathForGo(project, module), true));
    // If both parts are dropped, joining the empty list gives an empty string, not null.
    return StringUtil.join(paths, File.pathSeparator);
  }
}
