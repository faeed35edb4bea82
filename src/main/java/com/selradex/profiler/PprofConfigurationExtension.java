/*
 * Hooks pprof profiling into Go test runs: it applies only to test configurations and is enabled
 * only when the runner settings are pprof settings. When the RUN command line is built, it reads
 * the PprofState that the runner stored on the running state. It creates a named dump file and
 * patches the executor so the profile is written or downloaded into that file. A process listener
 * then either discards the dump when the user stopped the run, or downloads it in the background
 * and opens it.
 */
package com.selradex.profiler;

import com.selradex.execution.GoBuildingRunner;
import com.selradex.execution.GoRunConfigurationBase;
import com.selradex.execution.GoRunningState;
import com.selradex.execution.extension.GoRunConfigurationExtension;
import com.selradex.execution.testing.GoTestRunConfiguration;
import com.selradex.i18n.GoBundle;
import com.selradex.util.GoCommandLineParameter;
import com.selradex.util.GoExecutor;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.target.value.TargetValue;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.profiler.api.ProfilerDumpDescriptor;
import com.intellij.profiler.api.ProfilerDumpManager;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PprofConfigurationExtension extends GoRunConfigurationExtension {
  private static final Logger LOG = Logger.getInstance(PprofConfigurationExtension.class);

  @Override
  public boolean isApplicableFor(@NotNull GoRunConfigurationBase<?> configuration) {
    return configuration instanceof GoTestRunConfiguration;
  }

  @Override
  public boolean isEnabledFor(@NotNull GoRunConfigurationBase<?> applicableConfiguration, @Nullable RunnerSettings runnerSettings) {
    return runnerSettings instanceof PprofProfilerRunnerSettings;
  }

  @Override
  protected void patchExecutor(@NotNull GoRunConfigurationBase<?> configuration, @Nullable RunnerSettings runnerSettings,
                               @NotNull GoExecutor executor, @NotNull String runnerId,
                               @NotNull GoRunningState<? extends GoRunConfigurationBase<?>> state,
                               @NotNull GoRunningState.CommandLineType commandLineType) {
    // Other command-line types are left untouched, so only the actual run writes a profile.
    if (commandLineType == GoRunningState.CommandLineType.RUN) {
      // No state means the pprof runner did not prepare this run, and nothing is patched.
      PprofState pprofState = state.getUserData(PprofProfilerRunner.GO_PPROF_STATE);
      if (pprofState != null) {
        Project project = configuration.getProject();
        ProfilerDumpManager dumpManager = ProfilerDumpManager.Companion.getInstance(project);
        // The configuration name may hold characters unfit for a file name, so the derived dump
        // name is sanitized first.
        String name = FileUtil.sanitizeFileName(pprofState.getProfilerDumpName(configuration.getName()));
        ProfilerDumpDescriptor dump = dumpManager.createDump(name, new PprofParserProvider());

        File dumpFile = dump.getFile();
        GoCommandLineParameter outputParameter;
        // A local run can write straight to the dump's full path. Otherwise the file is produced
        // on the target under the dump's file name and fetched into the dump's parent directory.
        if (GoBuildingRunner.isLocalExecutor(executor)) {
          outputParameter = GoBuildingRunner.DownloadFromTargetParameter.forFullPath(dumpFile.toPath());
        }
        else {
          Path localPath = dumpFile.getParentFile().toPath();
          outputParameter = GoBuildingRunner.DownloadFromTargetParameter.forLanguageRuntime(dumpFile.getName(), null, localPath);
        }
        // The executor must be patched before the process starts, so the profiler output argument
        // is part of the command line.
        pprofState.patch(executor, outputParameter);

        state.addProcessListener(new ProcessAdapter() {
          @Override
          public void processTerminated(@NotNull ProcessEvent event) {
            super.processTerminated(event);
            // A stopped process leaves no usable dump, so it is discarded
            if (Boolean.TRUE.equals(event.getProcessHandler().getUserData(ProcessHandler.TERMINATION_REQUESTED))) {
              // The dump is released before being removed.
              dump.release();
              dump.remove();
            }
            else {
              // Waiting for the download blocks, so it runs in a background task rather than in
              // the termination callback.
              new Task.Backgroundable(project, GoBundle.message("go.profiler.downloading.profiler.dump.progress.title")) {
                @Override
                public void run(@NotNull ProgressIndicator indicator) {
                  downloadDump();
                  // Opening happens on the UI thread via invokeLater, and the release callback
                  // frees the dump once opening finishes.
                  ApplicationManager.getApplication().invokeLater(() -> dump.open(() -> dump.release()));
                }

                private void downloadDump() {
                  TargetValue<String> value = outputParameter.toValue();
                  try {
                    // A null value means there is nothing to fetch, and the dump is opened as is.
                    if (value != null) {
                      value.getLocalValue().blockingGet(0);
                    }
                  }
                  catch (TimeoutException | ExecutionException e) {
                      // A failed download is logged, but the task still goes on to open the dump.
                      LOG.error("Couldn't download profiler dump", e);
                  }
                }
              }.queue();
            }
          }
        });
      }
    }
  }
}
