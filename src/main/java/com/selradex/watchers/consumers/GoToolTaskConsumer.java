/*
 * Base for the Go file-watcher task consumers. Subclasses build their template from
 * createDefaultOptions and override fields, and they can call installGoToolIfNeeded from their
 * configuration hook. isAvailable returns false for every file. The install prompt is recorded per
 * consumer class in project properties before it is shown, so each subclass asks at most once per
 * project.
 */
package com.selradex.watchers.consumers;

import com.selradex.GoFileType;
import com.selradex.i18n.GoBundle;
import com.selradex.macros.GoBinDirsMacro;
import com.selradex.macros.GoPathMacro;
import com.selradex.macros.GoRootMacro;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoGetPackageUtil;
import com.selradex.util.GoUtil;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.ide.macro.ProjectFileDirMacro;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.config.BackgroundTaskConsumer;
import com.intellij.plugins.watcher.model.TaskOptions;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract public class GoToolTaskConsumer extends BackgroundTaskConsumer {
  @Override
  public boolean isAvailable(@NotNull PsiFile file) {
    return false;
  }

  @NotNull
  protected static TaskOptions createDefaultOptions() {
    TaskOptions options = new TaskOptions();
    options.setOutput("");
    options.setImmediateSync(false);
    options.setExitCodeBehavior(TaskOptions.ExitCodeBehavior.ERROR);
    options.setFileExtension(GoFileType.INSTANCE.getDefaultExtension());

    // A linked map keeps GOROOT, GOPATH and PATH in insertion order. Each value is a $Name$ macro
    // reference that the platform expands when the task runs, and the true flag below also passes
    // the parent environment through.
    Map<String, String> env = ContainerUtil.newLinkedHashMap(
      Pair.pair("GOROOT", "$" + new GoRootMacro().getName() + "$"),
      Pair.pair("GOPATH", "$" + new GoPathMacro().getName() + "$"),
      Pair.pair("PATH", "$" + new GoBinDirsMacro().getName() + "$")
    );
    options.setEnvData(EnvironmentVariablesData.create(env, true));

    options.setRunOnExternalChanges(false);
    // Tasks run from the project file directory unless a subclass overrides this.
    options.setWorkingDir("$" + new ProjectFileDirMacro().getName() + "$");
    return options;
  }

  protected void installGoToolIfNeeded(@NotNull Project project,
                                       @Nullable PsiFile file,
                                       @NotNull String executableName,
                                       @NotNull String packageName) {
    Module module = GoUtil.module(file);
    VirtualFile golintFile = GoSdkUtil.findExecutableInGoPath(executableName, project, module);
    // A found executable that is still valid ends the method before any property check or prompt.
    if (golintFile != null && golintFile.isValid()) return;

    PropertiesComponent propertiesComponent = PropertiesComponent.getInstance(project);
    // The key includes the subclass simple name, for example
    // ask.go.tool.to.install.GoImportsTaskConsumer, so each tool's prompt is tracked separately.
    String alreadyAskedKey = "ask.go.tool.to.install." + getClass().getSimpleName();
    if (propertiesComponent.getBoolean(alreadyAskedKey, false)) return;
    // The flag is stored before the dialog appears, so answering No or closing the dialog still
    // suppresses any later prompt.
    propertiesComponent.setValue(alreadyAskedKey, true);

    String message = GoBundle.message("go.notification.go.tool.is.missing.text", executableName);
    int answer = Messages.showYesNoDialog(project, message, GoBundle.message("go.notification.install.go.tool.action.text"), null);
    // Only a Yes answer starts installing packageName, using the module that was resolved from the
    // file.
    if (answer == Messages.YES) GoGetPackageUtil.installTool(project, module, packageName);
  }
}
