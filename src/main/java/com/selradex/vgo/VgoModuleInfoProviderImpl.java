/*
 * Resolves Go module metadata for a set of go.mod files by running `go list -m -json all` in each
 * module root, inside one queued background task. getInfos walks the files and builds a per-root
 * task with createTask. It runs that task on the same thread, then runs its onFinished on the UI
 * thread. The result callback of each per-root task appends to a list shared with getInfos, and
 * the outer task hands that list to an AsyncPromise. copyGoModFile can point the command at a
 * temporary copy of go.mod, and a history listener rewrites that temporary path back to the real
 * root in the output.
 */
package com.selradex.vgo;

import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoCommandLineParameter;
import com.selradex.util.GoExecutor;
import com.selradex.util.GoHistoryProcessListener;
import com.selradex.util.GoUtil;
import com.selradex.vgo.project.VgoDependency;
import com.selradex.vgo.project.VgoModule;
import com.google.gson.JsonParseException;
import com.intellij.codeInsight.CodeInsightBundle;
import com.intellij.execution.OutputListener;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.execution.wsl.WslPath;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ex.ProgressIndicatorEx;
import com.intellij.util.ObjectUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

public class VgoModuleInfoProviderImpl implements VgoModuleInfoProvider {
  private static final Logger LOG = Logger.getInstance(VgoModuleInfoProviderImpl.class);

  /**
   * When the module root is a Windows UNC path into a WSL distribution, the returned function
   * converts the Linux directories that go list prints into Windows paths and passes null through
   * as null. For any other root it returns strings unchanged.
   */
  public @NotNull Function<@Nullable String, @Nullable String> getGoListDirMapper(@NotNull VirtualFile goModuleRoot) {
    final WSLDistribution wsl = WslPath.getDistributionByWindowsUncPath(goModuleRoot.getPath());
    if (wsl != null) {
      return dir -> dir != null ? wsl.getWindowsPath(dir) : null;
    }
    else {
      return Function.identity();
    }
  }

  @Override
  public @NotNull Promise<Collection<@NotNull VgoRootToModule>> getInfos(@NotNull Collection<@NotNull VirtualFile> goModFiles,
                                                                         @NotNull Module module,
                                                                         @Nullable ProgressIndicatorEx progressIndicator) {
    // Completed in exactly one of three places: run sets the result, onThrowable sets an error,
    // and onCancel cancels it.
    AsyncPromise<Collection<@NotNull VgoRootToModule>> promise = new AsyncPromise<>();
    new Task.Backgroundable(module.getProject(), GoBundle.message("go.modules.background.task.updating.dependencies.title"),
                            true, PerformInBackgroundOption.ALWAYS_BACKGROUND) {
      // Holds the per-root task started most recently, so that failure or cancellation of the
      // outer task can be forwarded to it; after the loop it still refers to the last one.
      private Task myCurrentTask = null;

      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        indicator.setIndeterminate(false);
        indicator.setText(GoBundle.message("go.modules.background.task.updating.dependencies.text", goModFiles.size()));
        // Cancelling the caller's indicator cancels this task's indicator, so checkCanceled at the
        // top of the next iteration stops the loop.
        if (progressIndicator != null) {
          new ProgressIndicatorListener() {
            @Override
            public void cancelled() {
              indicator.cancel();
            }
          }.installToProgress(progressIndicator);
        }
        int i = 0;
        Collection<VgoRootToModule> vgoModules = new ArrayList<>();
        for (VirtualFile goModFile : goModFiles) {
          indicator.checkCanceled();
          VirtualFile moduleRoot = goModFile.getParent();
          // Roots that are skipped here add no entry, so the result can hold fewer entries than
          // goModFiles.
          if (moduleRoot == null || !moduleRoot.isValid()) {
            LOG.debug("Skipped invalid module root " + (moduleRoot != null ? moduleRoot.getPath() : goModFile.getPath()));
            continue;
          }
          myCurrentTask = createTask(module, ObjectUtils.tryCast(indicator, ProgressIndicatorEx.class),
                                     vgoModules, moduleRoot, goModFile);
          if (myCurrentTask != null) {
            // The fraction uses i before the increment and the label uses it after. With three
            // files, the first task shows fraction 0 and "1 of 3", and the last shows 2/3 and "3
            // of 3".
            indicator.setFraction((double)i++ / goModFiles.size());
            indicator.setText2(myCurrentTask.getTitle() + " (" + CodeInsightBundle.message("n.of.m", i, goModFiles.size()) + ")");
            // The nested task runs synchronously on this background thread with its own empty
            // indicator. invokeAndWait then blocks until its onFinished has run on the UI thread,
            // so each root finishes before the next one starts.
            myCurrentTask.run(new EmptyProgressIndicator());
            ApplicationManager.getApplication().invokeAndWait(myCurrentTask::onFinished);
          }
          else {
            // With no task to run, the root is still recorded, paired with a null module.
            vgoModules.add(new VgoRootToModule(moduleRoot, null));
          }
        }
        promise.setResult(vgoModules);
      }

      @Override
      public void onFinished() {
        // Marks the go.mod files dirty and refreshes them asynchronously, without recursion or
        // reloading children, so edits made by go list become visible.
        VfsUtil.markDirtyAndRefresh(true, false, false, goModFiles.toArray(VirtualFile.EMPTY_ARRAY));
      }

      @Override
      public void onThrowable(@NotNull Throwable error) {
        if (myCurrentTask != null) {
          myCurrentTask.onThrowable(error);
        }
        promise.setError(error);
      }

      @Override
      public void onCancel() {
        if (myCurrentTask != null) {
          myCurrentTask.onCancel();
        }
        promise.cancel();
      }

      @Override
      public boolean isHeadless() {
        return false;
      }
    }.queue();
    return promise;
  }

  private @Nullable Task.Backgroundable createTask(@NotNull Module module,
                                                   @Nullable ProgressIndicatorEx progressIndicator,
                                                   @NotNull Collection<@NotNull VgoRootToModule> vgoModules,
                                                   @NotNull VirtualFile moduleRoot,
                                                   @NotNull VirtualFile goModFile) {
    String moduleRootPath = moduleRoot.getPath();
    Project project = module.getProject();
    OutputListener outputListener = new OutputListener();
    // Shown as the task title and in the progress text as the command plus the root's folder name.
    @NlsSafe String presentableName = "go list -m -json all (" + moduleRoot.getName() + ")";
    // Parameters are appended in call order, for example: `list -modfile=<tmp>/go.mod -m -json
    // -mod=mod all`.
    GoExecutor executor = GoExecutor.in(project, module)
      .withPresentableName(presentableName)
      .withParameters("list").withWorkDirectory(moduleRootPath)
      .withProcessListener(outputListener)
      .disablePty()
      .showNotifications(false, false);
    // When a temporary copy of go.mod is available, point go list at it via -modfile
    String tmpModuleRootPath = copyGoModFile(module, moduleRoot);
    if (tmpModuleRootPath != null) {
      GoCommandLineParameter goModPath = GoCommandLineParameter.path(tmpModuleRootPath + "/go.mod");
      executor.withParameters(GoCommandLineParameter.map(goModPath, path -> "-modfile=" + path));
    }
    executor.withParameters("-m", "-json")
      .withParameters(GoSdkService.getInstance(project).getSdk(module).supportsModulesWithVendorByDefault() ? "-mod=mod" : "-mod=")
      .withParameters("all");

    GoHistoryProcessListener historyProcessListener = new VgoHistoryProcessListener() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        if (tmpModuleRootPath != null) {
          // Output mentions the temporary directory, so that path is replaced with the real module
          // root before the text reaches the history.
          ProcessEvent newEvent = new ProcessEvent(event.getProcessHandler(), event.getText().replace(tmpModuleRootPath, moduleRootPath));
          super.onTextAvailable(newEvent, outputType);
        }
        else {
          super.onTextAvailable(event, outputType);
        }
      }
    };
    Function<String, String> goListDirMapper = getGoListDirMapper(moduleRoot);
    GoListOutputParser parser = new GoListOutputParser(goListDirMapper);
    // commandKey gives one key per module root path. The callback below adds the outcome for this
    // root to the shared vgoModules list.
    return executor.createTask(true, true, historyProcessListener, commandKey(moduleRoot), progressIndicator,
                               result -> {
                                 // A failed run is logged only in a headless environment, together
                                 // with the captured stdout.
                                 if (ApplicationManager.getApplication().isHeadlessEnvironment() &&
                                     result.status != GoExecutor.ExecutionResult.Status.SUCCEEDED) {
                                   LOG.warn("Couldn't run go list: " + result.message + "; output: " +
                                            outputListener.getOutput().getStdout());
                                 }
                                 // If the root was deleted while go list ran, the callback returns
                                 // without adding an entry and without deleting the temporary
                                 // copy.
                                 if (!moduleRoot.isValid()) {
                                   LOG.debug("Skipped invalid module root " + moduleRoot.getPath());
                                   return;
                                 }
                                 VgoDependency mainModule = null;
                                 List<VgoDependency> dependencies = new ArrayList<>();
                                 try {
                                   // The first element of the pair is the main module and the
                                   // second is its dependency list.
                                   Pair<VgoDependency, List<VgoDependency>> pair = parser.readDependencies(outputListener.getOutput().getStdout());
                                   mainModule = pair.first;
                                   dependencies = pair.second;
                                 }
                                 catch (JsonParseException e) {
                                   LOG.debug("Failed to parse `go list` output: " + e.getMessage());
                                   // This return still runs the finally block below, so a parse
                                   // failure falls back to the name read from go.mod instead of
                                   // dropping the root.
                                   return;
                                 }
                                 finally {
                                   if (tmpModuleRootPath != null) {
                                     // The temporary copy is removed in the background once
                                     // parsing has been attempted, whether it succeeded or not.
                                     FileUtil.asyncDelete(new File(tmpModuleRootPath));
                                   }
                                   VgoModule vgoModule = null;
                                   if (mainModule != null) {
                                     vgoModule = new VgoModule(moduleRoot, mainModule.getImportPath(), mainModule.getGoVersion(), dependencies);
                                   }
                                   else {
                                     // Fallback module with only a name and no dependency list; if
                                     // go.mod yields no name either, vgoModule stays null.
                                     String moduleName = GoUtil.getModuleName(goModFile);
                                     if (moduleName != null) {
                                       vgoModule = new VgoModule(moduleRoot, moduleName);
                                       LOG.debug("Module " + moduleName + " was created with unknown set of dependencies");
                                     }
                                   }
                                   // An entry is added even when vgoModule is null, so callers can
                                   // see that this root produced no module.
                                   vgoModules.add(new VgoRootToModule(moduleRoot, vgoModule));
                                   if (vgoModule == null) {
                                     LOG.debug("No modules were extracted from `go list` output");
                                   }
                                 }
                               });
  }

  private static @Nullable String copyGoModFile(@NotNull Module module, @NotNull VirtualFile moduleRoot) {
    // A temporary copy is made only when both the registry flag is on and the module's SDK
    // supports a temporary go.mod; otherwise null makes go list use the real go.mod.
    if (!Registry.is("go.modules.run.go.list.on.file.copy") ||
        !GoSdkService.getInstance(module.getProject()).getSdk(module).supportsTempGoModFile()) {
      return null;
    }
    File moduleIoRoot = VfsUtilCore.virtualToIoFile(moduleRoot);
    try {
      // The new directory takes the root's folder name as its prefix; its absolute path is what
      // createTask passes to -modfile and replaces in the output.
      File tmpModuleRoot = FileUtil.createTempDirectory(moduleRoot.getName(), "goland");
      FileUtil.copy(new File(moduleIoRoot, "go.mod"), new File(tmpModuleRoot, "go.mod"));
      // go.sum is optional: a missing file is skipped, and a failed copy is only logged while the
      // go.mod copy is still used.
      try {
        File goSum = new File(moduleIoRoot, "go.sum");
        if (goSum.exists()) {
          FileUtil.copy(goSum, new File(tmpModuleRoot, "go.sum"));
        }
      }
      catch (IOException e) {
        LOG.debug("Couldn't copy go.sum file", e);
      }
      return tmpModuleRoot.getAbsolutePath();
    }
    catch (IOException e) {
      // If go.mod cannot be copied, null is returned and the command falls back to running against
      // the real go.mod.
      LOG.info("Couldn't copy go.mod file", e);
      return null;
    }
  }

  private static @NotNull String commandKey(@NotNull VirtualFile moduleRoot) {
    // For a root at /work/app the key is "vgo.command.executor.key./work/app", so commands for
    // different roots get different keys.
    return "vgo.command.executor.key." + moduleRoot.getPath();
  }

  private static class VgoHistoryProcessListener extends GoHistoryProcessListener {
    @Override
    public boolean hasErrorsToOutput(boolean isZeroExitCode) {
      // Output is treated as containing errors only when the process exits with a non-zero code.
      return !isZeroExitCode;
    }
  }
}
