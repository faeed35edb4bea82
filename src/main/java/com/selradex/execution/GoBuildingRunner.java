/*
 * Runs and debugs Go run configurations by compiling the program with a go build executor and then
 * launching the resulting binary, returning a promise of the run content descriptor. execute
 * decides whether a build is needed; if not, it goes straight to startProcessInBackground with an
 * output supplier that returns null and an exit code of 0. Otherwise it picks an output location
 * (an overridden path, a cached temp file or the configured directory), appends "-o" and the build
 * target, and when compilation terminates it passes the exit code and a lazy supplier of the
 * downloaded binary path to startProcessInBackground. That method runs a background task that
 * applies the optional debug checks and uses a GoStarter or GoDebugStarter to patch the state,
 * start the process and complete the shared buildingPromise. UI work is posted to the event
 * dispatch thread through runOnEdt.
 */
package com.selradex.execution;

import com.selradex.GoEnvironmentUtil;
import com.selradex.GoNotifications;
import com.selradex.codeInsight.imports.GoManualImportDetector;
import com.selradex.configuration.GoSdkConfigurable;
import com.selradex.dlv.DlvDisconnectOption;
import com.selradex.execution.extension.GoRunConfigurationExtensionsManager;
import com.selradex.execution.target.GoCommandLineSetup;
import com.selradex.execution.target.GoLanguageRuntimeType;
import com.selradex.execution.testing.GoTestRunningState;
import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkVersion;
import com.selradex.statistics.GoDebuggerUsageCollector;
import com.selradex.statistics.errors.GoProgrammingErrorsStatisticsCollector;
import com.selradex.util.GoCommandLineParameter;
import com.selradex.util.GoElfUtil;
import com.selradex.util.GoExecutor;
import com.selradex.util.GoHistoryProcessListener;
import com.selradex.util.GoLocalEnvironmentRequest;
import com.selradex.util.GoUtil;
import com.google.common.base.Suppliers;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Platform;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.WrappingRunConfiguration;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.AsyncProgramRunner;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ExecutionUtil;
import com.intellij.execution.runners.RunContentBuilder;
import com.intellij.execution.target.LanguageRuntimeType;
import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.execution.target.local.LocalTargetEnvironmentRequest;
import com.intellij.execution.target.value.TargetValue;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.execution.wsl.WslPath;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ThrowableRunnable;
import com.intellij.util.system.CpuArch;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebuggerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public class GoBuildingRunner extends AsyncProgramRunner<RunnerSettings> {

  @NonNls private static final String ID = "GoBuildingRunner";
  /**
   * Project user-data key holding the SDK home URL for which the old-SDK debug warning was last
   * shown, so that the same SDK does not trigger the warning again in this project.
   */
  private static final Key<String> OLD_SDK_FOR_DEBUG_SHOWN_FOR_SDK = Key.create("go.old.sdk.for.debug.shown.for.sdk");
  /**
   * Persistent project property set by GoDoNotShowNotificationAction; when it is true,
   * showOldGoVersionWarningIfNeeded returns before checking anything else.
   */
  @NonNls private static final String DO_NOT_SHOW_OLD_SDK_FOR_DEBUG_WARNING = "go.do.not.show.old.sdk.for.debug.warning";
  private static final Logger LOG = Logger.getInstance(GoBuildingRunner.class);

  @Override
  @NotNull
  public String getRunnerId() {
    return ID;
  }

  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    // A wrapping configuration is unwrapped so that its peer decides. Only Go run configurations
    // under the "Run" or "Debug" executor ids are accepted.
    if (profile instanceof WrappingRunConfiguration) {
      profile = ((WrappingRunConfiguration<?>)profile).getPeer();
    }
    return profile instanceof GoRunConfigurationBase && ("Run".equals(executorId) || "Debug".equals(executorId));
  }

  @Override
  @NotNull
  protected Promise<RunContentDescriptor> execute(@NotNull ExecutionEnvironment environment, @NotNull RunProfileState state)
      throws ExecutionException {
    // States that are not Go running states are executed synchronously and shown directly, with no
    // build step; a null execution result resolves the promise with null.
    if (!(state instanceof GoRunningState)) {
      ExecutionResult result = state.execute(environment.getExecutor(), this);
      RunContentDescriptor contentToReuse = environment.getContentToReuse();
      return Promises.resolvedPromise(result != null ? new RunContentBuilder(result, environment).showRunContent(contentToReuse) : null);
    }

    boolean isDebug = ((GoRunningState<?>)state).isDebug();
    GoManualImportDetector.optimizeUnusedManualImports(environment.getProject());
    // Saving all documents before the build makes the compiler read the current editor text rather
    // than older files on disk.
    FileDocumentManager.getInstance().saveAllDocuments();
    AsyncPromise<RunContentDescriptor> buildingPromise = new AsyncPromise<>();
    GoHistoryProcessListener historyProcessListener = createProcessListener();
    // isBuildable is consulted only in run mode. Cases: debug with a building state builds; run
    // with a buildable building state builds; run with a non-buildable state skips the build; any
    // non-building state skips it.
    boolean isBuildable = false;
    if (!isDebug && state instanceof GoBuildingRunningState) {
      isBuildable = ((GoBuildingRunningState<?>)state).isBuildable();
    }
    if (!(state instanceof GoBuildingRunningState) || !(isDebug || isBuildable)) {
      // No compilation happens on this path, so the output supplier yields null, the compilation
      // exit code is 0 and no pre-run check is passed.
      startProcessInBackground((GoRunningState<?>)state,
                               historyProcessListener,
                               Suppliers.ofInstance(null),
                               environment,
                               buildingPromise,
                               0,
                               null);
      return buildingPromise;
    }
    GoBuildingRunningState<?> buildingRunningState = (GoBuildingRunningState<?>)state;
    // Fails before any build when the sources and the SDK disagree about being inside WSL.
    checkSdkCompatibleWithSources(buildingRunningState.getModule());

    List<GoCommandLineParameter> target = buildingRunningState.getBuildingTarget();
    if (target == null) {
      throw new ExecutionException(GoBundle.message("go.execution.cannot.find.target.to.compile.error"));
    }
    GoExecutor executor = buildingRunningState.createBuildExecutor();
    // The debug checks are wrapped in a runnable rather than run now; the background task runs
    // them after compilation. In run mode the value is null and the check is skipped.
    ThrowableRunnable<ExecutionException> checkBeforeRun = isDebug
      ? () -> checkDebugIsAllowed(environment.getProject(), buildingRunningState, executor.getTargetEnvironmentRequest())
      : null;
    GoBuildingRunConfiguration<?> runConfiguration = (GoBuildingRunConfiguration<?>)buildingRunningState.getConfiguration();
    TargetEnvironmentRequest runningTargetEnvironment = buildingRunningState.getTargetEnvironmentRequest();
    GoBuildResultKey buildResultKey = buildingRunningState.getBuildResultKey();
    // Chooses where the binary goes. Test states get a ".test" suffix in the generated file name.
    GoCommandLineParameter remoteOutput = createBuildOutput(
      environment, runConfiguration, executor, buildResultKey, runningTargetEnvironment, buildingRunningState instanceof GoTestRunningState
    );
    // Any "-o" pair already among the executor's parameters is dropped first, so that only the
    // output chosen here reaches the command line.
    removeOverridenOutputParameter(executor);
    executor.withParameters(GoCommandLineParameter.string("-o"), remoteOutput);
    // Captured so that processTerminated can log how long compilation took.
    long start = System.currentTimeMillis();
    HashMap<String, String> extraEnvironment = new HashMap<>();
    // GOOS is set to the run target's platform so the binary is built for where it will run. The
    // configuration's own GOOS wins, and the platform of the target environment is the fallback.
    extraEnvironment.put("GOOS", getRunningTargetPlatform(runConfiguration, runningTargetEnvironment));
    executor
      .withParameters(buildingRunningState.getAdditionalBuildParams())
      .withParameters(target.toArray(GoCommandLineParameter.EMPTY_ARRAY))
      .disablePty()
      .withPresentableName(GoBundle.message("go.background.task.compiling.title"))
      .withPrintingOutputAsStatus()
      .withExtraEnvironment(extraEnvironment)
      .withProcessHandlerPatcher(handler -> {
        // Run configuration extensions receive the compiler's process handler together with this
        // environment's runner settings.
        GoRunConfigurationExtensionsManager.getInstance().attachExtensionsToProcess(runConfiguration, handler,
                                                                                    environment.getRunnerSettings());
      })
      .withProcessListener(historyProcessListener)
      .withProcessListener(new ProcessAdapter() {
        @Override
        public void processTerminated(@NotNull ProcessEvent event) {
          LOG.debug("Compilation finished in " + (System.currentTimeMillis() - start) + "ms");
          super.processTerminated(event);
          // A non-zero exit code does not stop the flow: compile-error statistics are reported
          // from the captured output, and the exit code is still passed on to the starter, which
          // decides what to do with it.
          if (event.getExitCode() != 0) {
            GoProgrammingErrorsStatisticsCollector.reportCompilationErrors(environment.getProject(),
                                                                           historyProcessListener.getOutput());
          }
          // The output path is resolved lazily, so the local value of the target download is read
          // only when the starter asks for it.
          Supplier<@Nullable String> localBuildOutput = () -> getLocalBuildOutput();
          startProcessInBackground(
            buildingRunningState,
            historyProcessListener,
            localBuildOutput,
            environment, buildingPromise,
            event.getExitCode(),
            checkBeforeRun
          );
        }

        @Nullable
        private String getLocalBuildOutput() {
          // toValue stays null until prepare has been called on the parameter, so null means the
          // parameter never reached the target setup.
          TargetValue<String> buildOutput = remoteOutput.toValue();
          if (buildOutput == null) {
            LOG.error("Parameter had not been passed to target: " + remoteOutput.toPresentableString());
            return null;
          }
          try {
            // The local value promise is read with blockingGet(0). Cancellation is ignored and
            // other failures are logged at debug level; in both cases the result is null.
            return buildOutput.getLocalValue().blockingGet(0);
          }
          catch (ProcessCanceledException e) {
            // Ignore
          }
          catch (Exception e) {
            LOG.debug("Build result had not been downloaded from target: " + remoteOutput.toPresentableString(), e);
          }
          return null;
        }
      })
      .executeWithProgress(executionResult -> {
        // Only a cancelled build rejects the promise here. Successful and failed builds complete
        // it through processTerminated. If the cancel message is null, the generic cancelled text
        // is used.
        if (executionResult.status == GoExecutor.ExecutionResult.Status.CANCELLED) {
          buildingPromise.setError(ObjectUtils.notNull(executionResult.message, GoBundle.message("go.execution.process.cancelled")));
        }
      });
    return buildingPromise;
  }

  private static void checkSdkCompatibleWithSources(@NotNull Module module) throws ExecutionException {
    // A WSL mismatch in either direction is an error. When the sources and the SDK are both in
    // WSL, or both outside it, the check passes.
    boolean wslSources = GoWslUtil.hasSourcesInWsl(module);
    GoSdk sdk = GoSdkService.getInstance(module.getProject()).getSdk(module);
    boolean wslSdk = GoWslUtil.isInWsl(sdk);
    if (wslSources && !wslSdk) {
      throw new ExecutionException(GoBundle.message("go.error.wsl.project.windows.sdk"));
    }
    if (wslSdk && !wslSources) {
      throw new ExecutionException(GoBundle.message("go.error.windows.project.wsl.sdk"));
    }
  }

  private static void removeOverridenOutputParameter(@NotNull GoExecutor executor) {
    List<GoCommandLineParameter> parameters = executor.getParameters();
    // Finds the first string parameter "-o" and removes it along with the value after it, if there
    // is one. The value at i + 1 is removed first so that index i still points at the flag.
    // Example: [-gcflags, x, -o, out, ./pkg] becomes [-gcflags, x, ./pkg]. Because of the break,
    // later occurrences are kept.
    for (int i = 0, size = parameters.size(); i < size; i++) {
      GoCommandLineParameter parameter = parameters.get(i);
      if (parameter instanceof GoCommandLineParameter.StringParameter && "-o".equals(parameter.toPresentableString())) {
        if (parameters.size() > i + 1) {
          executor.withoutParameter(i + 1);
        }
        executor.withoutParameter(i);
        break;
      }
    }
  }

  @Nullable
  private static String getRunningTargetPlatform(@NotNull GoRunConfigurationBase<?> runConfiguration,
                                                 @Nullable TargetEnvironmentRequest targetEnvironmentRequest) {
    String environmentPlatform = GoRunUtil.getTargetPlatform(targetEnvironmentRequest);
    // An explicit GOOS in the configuration takes precedence over the platform derived from the
    // target environment; the result is null only when both are null.
    return ObjectUtils.chooseNotNull(GoRunUtil.getRunConfigurationGOOS(runConfiguration), environmentPlatform);
  }

  @NotNull
  private static GoCommandLineParameter createBuildOutput(@NotNull ExecutionEnvironment environment,
                                                          @NotNull GoBuildingRunConfiguration<?> runConfiguration,
                                                          @NotNull GoExecutor buildExecutor,
                                                          @Nullable GoBuildResultKey buildResultKey,
                                                          @Nullable TargetEnvironmentRequest runningTargetEnvironment,
                                                          boolean test) throws ExecutionException {
    // Order of choice: the overridden output parameter first, then a generated file used by full
    // path for local or same-WSL executors, and otherwise a file in the compiled-executables
    // volume of the language runtime.
    GoCommandLineParameter overridenOutput = getOverriddenOutput(runConfiguration, buildExecutor);
    if (overridenOutput != null) {
      return overridenOutput;
    }
    String targetPlatform = getRunningTargetPlatform(runConfiguration, runningTargetEnvironment);
    String binaryName = getOutputBinaryName(environment, targetPlatform, test);
    File outputFile = createLocalOutputFile(runConfiguration, binaryName, buildResultKey);
    // A local executor, or an output directory that is a UNC path into the same WSL distribution
    // that the executor targets, can write the local file directly, so its full path is used as
    // is.
    if (isLocalExecutor(buildExecutor) || isPathInTargetWsl(buildExecutor, runConfiguration.getOutputDirectory())) {
      return DownloadFromTargetParameter.forFullPath(outputFile.toPath());
    }
    else {
      // For other targets only the file name is given, relative to the volume; the local parent
      // directory is passed as the local path of the download request.
      Path outputDir = outputFile.getParentFile().toPath();
      return DownloadFromTargetParameter.forLanguageRuntime(
        outputFile.getName(),
        GoLanguageRuntimeType.COMPILED_EXECUTABLES_VOLUME,
        outputDir
      );
    }
  }

  private void startProcessInBackground(@NotNull GoRunningState<?> state,
                                        @NotNull GoHistoryProcessListener historyProcessListener,
                                        @NotNull Supplier<@Nullable String> outputFilePath,
                                        @NotNull ExecutionEnvironment environment,
                                        @NotNull AsyncPromise<RunContentDescriptor> buildingPromise,
                                        int exitCode,
                                        @Nullable ThrowableRunnable<ExecutionException> checkBeforeRun) {
    // Every path through this method and its task completes buildingPromise: with null if the
    // project is disposed, with an error on a failed check, a thrown exception or a cancel, and
    // otherwise through the starter's promise.
    Project project = environment.getProject();
    if (project.isDisposed()) {
      buildingPromise.setResult(null);
      return;
    }
    final Task.Backgroundable task = new Task.Backgroundable(project, GoBundle.message("go.background.task.running.title")) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        // The pre-run check runs inside the background task, off the event dispatch thread, before
        // the progress text is set or the process is started.
        if (checkBeforeRun != null) {
          try {
            checkBeforeRun.run();
          }
          catch (ExecutionException e) {
            // The error is shown to the user and also rejects the promise, so a caller waiting on
            // execute sees the failure.
            ExecutionUtil.handleExecutionError(environment, e);
            buildingPromise.setError(e);
            return;
          }
        }
        indicator.setText2(state.getConfiguration().getName());
        try {
          // processed forwards the starter's result or error into the promise that execute
          // returned.
          GoBuildingRunner.this
            .createStarter(state, historyProcessListener, outputFilePath, exitCode)
            .execute(state, environment)
            .processed(buildingPromise);
        }
        catch (ProcessCanceledException e) {
          // Cancellation is rethrown so that the progress machinery sees it. Any other throwable
          // rejects the promise and is logged as a warning.
          throw e;
        }
        catch (Throwable e) {
          buildingPromise.setError(e);
          LOG.warn("Cannot run program", e);
        }
      }

      @Override
      public void onCancel() {
        // Cancelling from the progress UI rejects the promise with the generic cancelled message.
        buildingPromise.setError(GoBundle.message("go.execution.process.cancelled"));
      }
    };
    // The task is started from the event dispatch thread. If the project was disposed while this
    // was queued, onCancel rejects the promise instead of starting the task.
    runOnEdt(() -> {
      if (project.isDisposed()) {
        task.onCancel();
      }
      else {
        ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, new BackgroundableProcessIndicator(task));
      }
    }, ModalityState.defaultModalityState());
  }

  private static void checkDebugIsAllowed(@NotNull Project project,
                                           @NotNull GoRunningState<?> buildingState,
                                           @NotNull TargetEnvironmentRequest execTarget)
    throws ExecutionException {
    Module module = buildingState.getModule();
    // On a 32-bit host, debugging is refused unless the execution target platform is Unix.
    if (CpuArch.is32Bit() && execTarget.getTargetPlatform().getPlatform() != Platform.UNIX) {
      throw new ExecutionException(GoBundle.message("go.debugger.unsupported.architecture.error"));
    }

    // On a local macOS ARM64 host, the SDK must support darwin/arm64. If the configuration's
    // custom environment does not set GOARCH=arm64, the `go version` output must also end with
    // "darwin/arm64"; for example, output ending in darwin/amd64 is rejected.
    if (execTarget instanceof GoLocalEnvironmentRequest
        && "darwin" == GoRunUtil.getLocalTargetPlatform()
        && CpuArch.isArm64()) {
      GoSdk sdk = GoSdkService.getInstance(project).getSdk(module);
      if (!sdk.supportsDarwinArm64()) {
        throw new ExecutionException(GoBundle.message("go.debugger.unsupported.go.version.on.darwin.arm64.error"));
      }

      Map<String, String> envVars = buildingState.getConfiguration().getCustomEnvironment();
      if (!"arm64".equals(envVars.get("GOARCH"))) {
        // If user didn't set explicitly GOARCH to arm64,
        // ensure that version of sdk will actually use arm64 worker by default
        String goVersionOutput = GoVersions.getGoVersionOutput(project, buildingState.getModule());
        // A null version output is not treated as a failure. Only a known output with a different
        // platform suffix blocks debugging.
        if (goVersionOutput != null && !goVersionOutput.endsWith("darwin/arm64")) {
          throw new ExecutionException(GoBundle.message("go.debugger.unsupported.go.arch.on.darwin.arm64.error", goVersionOutput));
        }
      }
    }
  }

  @NotNull
  protected GoHistoryProcessListener createProcessListener() {
    return new GoHistoryProcessListener();
  }

  @NotNull
  protected Promise<RunContentDescriptor> executeProcess(@NotNull GoRunningState<?> state,
                                                         @NotNull ExecutionEnvironment env,
                                                         @NotNull ProcessHandler process) {
    AsyncPromise<RunContentDescriptor> result = new AsyncPromise<>();
    // Executing the state and showing its content happen on the event dispatch thread. The
    // returned promise resolves with the shown descriptor or is rejected with the
    // ExecutionException.
    runOnEdt(
      () -> {
        try {
          ExecutionResult executionResult = state.execute(env.getExecutor(), this, process);
          RunContentBuilder contentDescriptor = new RunContentBuilder(executionResult, env);
          result.setResult(contentDescriptor.showRunContent(env.getContentToReuse()));
        }
        catch (ExecutionException e) {
          result.setError(e);
        }
      },
      ModalityState.NON_MODAL
    );
    return result;
  }

  /**
   * Overridable indirection over invokeLater; every event dispatch thread hop in this class goes
   * through it.
   */
  protected void runOnEdt(@NotNull Runnable runnable, @NotNull ModalityState modalityState) {
    ApplicationManager.getApplication().invokeLater(runnable, modalityState);
  }

  @NotNull
  protected GoStarter createStarter(@NotNull GoRunningState<?> state,
                                    @NotNull GoHistoryProcessListener historyProcessListener,
                                    @NotNull Supplier<@Nullable String> outputFilePath,
                                    int exitCode) {
    // Debug states get GoDebugStarter, which starts a debugger session; run states get GoStarter,
    // which only shows the process.
    return state.isDebug()
           ? new GoDebugStarter(outputFilePath, historyProcessListener, exitCode)
           : new GoStarter(outputFilePath, historyProcessListener, exitCode);
  }

  @Nullable
  private static GoCommandLineParameter getOverriddenOutput(@NotNull GoRunConfigurationBase<?> runConfiguration,
                                                            @NotNull GoExecutor executor) {
    // Resolution order: an empty value gives null and the caller generates a name; an absolute
    // local path is normalized and used in full; an absolute WSL path on a WSL-targeting executor
    // pairs its Windows and Linux forms; a relative path with a local executor is resolved against
    // the compilation working directory; anything else is taken as relative inside the
    // compiled-executables volume. Example: "bin/app" with a local work directory "/home/p" gives
    // "/home/p/bin/app".
    String fileParameter = runConfiguration.getOverriddenOutputFileParameter();
    if (StringUtil.isEmpty(fileParameter)) {
      return null;
    }
    if (FileUtil.isAbsolute(fileParameter)) {
      return DownloadFromTargetParameter.forFullPath(Path.of(fileParameter).normalize());
    }
    WSLDistribution wsl = executor.getTargetWsl();
    if (wsl != null && GoWslUtil.isAbsoluteWslPath(fileParameter)) {
      return GoCommandLineParameter.wslPath(wsl.getWindowsPath(fileParameter), fileParameter);
    }
    if (isLocalExecutor(executor)) {
      String workingDirectory = getLocalCompilationWorkingDirectory(runConfiguration, executor);
      return DownloadFromTargetParameter.forFullPath(Path.of(workingDirectory, fileParameter).normalize());
    }
    return DownloadFromTargetParameter.forLanguageRuntime(fileParameter, GoLanguageRuntimeType.COMPILED_EXECUTABLES_VOLUME);
  }

  @NotNull
  private static String getLocalCompilationWorkingDirectory(@NotNull GoRunConfigurationBase<?> runConfiguration, @NotNull GoExecutor executor) {
    // The executor's work directory wins, and the configuration's working directory is the
    // fallback.
    return ObjectUtils.notNull(executor.getWorkDirectory(), runConfiguration.getWorkingDirectory());
  }

  private static boolean isPathInTargetWsl(@NotNull GoExecutor executor,
                                           @Nullable String outputDirectory) {
    // An empty directory gives false. Otherwise only a UNC path into a WSL distribution counts,
    // and only when that distribution equals the executor's target WSL. A non-UNC path, or one
    // into another distribution, gives false.
    if (StringUtil.isEmpty(outputDirectory)) {
      return false;
    }
    WSLDistribution targetWsl = executor.getTargetWsl();
    WslPath wslPath = WslPath.parseWindowsUncPath(outputDirectory);
    return wslPath != null && Objects.equals(wslPath.getDistribution(), targetWsl);
  }

  public static boolean isLocalExecutor(@NotNull GoExecutor executor) {
    // Local means the executor's target environment request is the platform's local request type;
    // WSL and remote targets are not local.
    return executor.getTargetEnvironmentRequest() instanceof LocalTargetEnvironmentRequest;
  }

  @NotNull
  private static File createLocalOutputFile(@NotNull GoBuildingRunConfiguration<?> configuration,
                                            @NotNull String binaryName,
                                            @Nullable GoBuildResultKey buildResultKey) throws ExecutionException {
    // Without a configured output directory, the cached path for the build key is reused unless
    // the file is locked. Otherwise a new temp file is created in the temp directory from GoUtil
    // and cached for the next run. With a configured directory, the directory and the file named
    // binaryName are created if they are missing.
    String configurationOutputDirectory = configuration.getOutputDirectory();
    File outputFile;
    if (StringUtil.isEmpty(configurationOutputDirectory)) {
      Project project = configuration.getProject();
      Module module = configuration.getDefaultModule();
      GoBuildResultCache buildResultCache = GoBuildResultCache.getInstance();
      String cachedOutputPath = buildResultCache.getCachedOutputPath(buildResultKey, project, module);
      if (cachedOutputPath != null) {
        LOG.debug("Found cached output file path: " + cachedOutputPath);
        File cachedOutputFile = new File(cachedOutputPath);
        // A cached binary that cannot be opened for writing is skipped, and a fresh temp file is
        // created and cached in its place.
        if (!isFileLocked(cachedOutputFile)) {
          return cachedOutputFile;
        }
        else {
          LOG.debug("Cached output file is locked. Creating the new one.");
        }
      }

      File tmpOutputDirectory;
      try {
        tmpOutputDirectory = GoUtil.getGoLandTempDirectory().toFile();
        // binaryName is passed as the suffix, so the generated temp name ends with the binary
        // name.
        outputFile = FileUtil.createTempFile(tmpOutputDirectory, "", binaryName, true);
        buildResultCache.cacheOutputPath(buildResultKey, outputFile.getAbsolutePath(), project, module);
      }
      catch (IOException e) {
        throw new ExecutionException(GoBundle.message("go.execution.cannot.create.temp.output.file.error"), e);
      }
    }
    else {
      File configurationOutputDirectoryAsFile = new File(configurationOutputDirectory);
      if (!configurationOutputDirectoryAsFile.isDirectory()) {
        // It is an error if the path exists but is not a directory, or if mkdirs cannot create it.
        if (configurationOutputDirectoryAsFile.exists() || !configurationOutputDirectoryAsFile.mkdirs()) {
          throw new ExecutionException(GoBundle.message("go.execution.cannot.create.output.file.in.error",
                                                        configurationOutputDirectoryAsFile.getAbsolutePath()));
        }
      }

      outputFile = new File(configurationOutputDirectory, binaryName);
      try {
        // An existing file is reused as is. A failure to create the file, whether reported by
        // createNewFile or thrown as an IOException, produces the same error.
        if (!outputFile.exists() && !outputFile.createNewFile()) {
          throw new ExecutionException(GoBundle.message("go.execution.cannot.create.output.file.error", outputFile.getAbsolutePath()));
        }
      }
      catch (IOException e) {
        throw new ExecutionException(GoBundle.message("go.execution.cannot.create.output.file.error", outputFile.getAbsolutePath()));
      }
    }

    // Only a zero-length file, such as one just created, is initialized by
    // GoElfUtil.makeExecutableElfFile. Files with content are left alone, and a failed
    // initialization is an error.
    if (outputFile.length() == 0 && !GoElfUtil.makeExecutableElfFile(outputFile)) {
      throw new ExecutionException(GoBundle.message("go.execution.cannot.make.temporary.file.executable.error", outputFile.getAbsolutePath()));
    }
    return outputFile;
  }

  private static boolean isFileLocked(@NotNull File file) {
    try {
      // Opening a FileOutputStream without append truncates an unlocked file to zero length. That
      // is why a reused cached file then passes the zero-length check at the end of
      // createLocalOutputFile.
      new FileOutputStream(file).close();
      return false;
    }
    catch (IOException e) {
      return true;
    }
  }

  @NotNull
  private static String getOutputBinaryName(@NotNull ExecutionEnvironment environment,
                                            @Nullable String targetPlatform,
                                            boolean test) {
    RunnerAndConfigurationSettings configuration = environment.getRunnerAndConfigurationSettings();
    // The base name is the configuration name cut to 240 characters, or "application" when there
    // are no settings. A non-Windows target that differs from the local platform gets "_" plus the
    // platform appended; for example, a configuration "server" targeting linux from a darwin host
    // gives "server_linux". A Windows target never gets this suffix.
    String binaryNameWithoutExtension = configuration != null ? StringUtil.first(configuration.getName(), 240, false) : "application";
    boolean windows = "windows".equals(targetPlatform);
    if (!windows && !Objects.equals(GoRunUtil.getLocalTargetPlatform(), targetPlatform)) {
      binaryNameWithoutExtension += ("_" + targetPlatform);
    }
    // The name is sanitized for the file system. Tests add the ".test" suffix, and the windows
    // flag is passed so the helper can produce the Windows form of the name.
    return GoEnvironmentUtil.getBinaryFileNameForPath(FileUtil.sanitizeFileName(binaryNameWithoutExtension),
                                                      test ? ".test" : "",
                                                      windows);
  }

  /**
   * Command-line parameter naming the build output. prepare resolves it into a target value, and
   * toValue later gives the path of the downloaded result. toPresentableString shows only the path
   * within the volume.
   */
  public static final class DownloadFromTargetParameter implements GoCommandLineParameter {
    @NotNull
    private final String myPathInVolume;

    @Nullable
    private final LanguageRuntimeType.VolumeDescriptor myVolume;

    @Nullable
    private final String myVolumeRoot;

    @Nullable
    private final Path myLocalPath;

    /**
     * Null until prepare is called; getLocalBuildOutput in execute treats null as the parameter
     * never having been passed to the target. volatile makes the value written in prepare visible
     * to whichever thread later calls toValue.
     */
    private volatile TargetValue<String> myTargetValue;

    @NotNull
    public static DownloadFromTargetParameter forFullPath(@NotNull Path path) {
      // The path must have a parent directory. The file name becomes the path in the volume, and
      // the parent is both the volume root and the local path, with no volume descriptor. Example:
      // /tmp/x/app gives "app" under root "/tmp/x".
      return new DownloadFromTargetParameter(path.getFileName().toString(), null, path.getParent().toString(), path.getParent());
    }

    @NotNull
    public static DownloadFromTargetParameter forLanguageRuntime(@NotNull String outputFileName,
                                                                 @Nullable LanguageRuntimeType.VolumeDescriptor volume) {
      // Without a local path, the runtime variant has a volume but no root and no local directory.
      return forLanguageRuntime(outputFileName, volume, null);
    }

    @NotNull
    public static DownloadFromTargetParameter forLanguageRuntime(@NotNull String outputFileName,
                                                                 @Nullable LanguageRuntimeType.VolumeDescriptor volume,
                                                                 @Nullable Path localPath) {
      return new DownloadFromTargetParameter(outputFileName, volume, null, localPath);
    }

    private DownloadFromTargetParameter(@NotNull String outputFileName,
                                        @Nullable LanguageRuntimeType.VolumeDescriptor volume,
                                        @Nullable String volumeRoot,
                                        @Nullable Path localPath) {
      myPathInVolume = outputFileName;
      myVolume = volume;
      // nullize maps an empty root to null, so an empty root and a missing root reach
      // requestDownloadFromTarget the same way.
      myVolumeRoot = StringUtil.nullize(volumeRoot);
      myLocalPath = localPath;
    }

    @Override
    public @NotNull String toPresentableString() {
      return myPathInVolume;
    }

    @Override
    public void prepare(@NotNull GoCommandLineSetup setup) {
      // Registers the download with the command-line setup. The returned value is what
      // getLocalBuildOutput in execute reads after compilation.
      myTargetValue = setup.requestDownloadFromTarget(myVolume, myVolumeRoot, myPathInVolume, myLocalPath);
    }

    @Override
    public TargetValue<String> toValue() {
      return myTargetValue;
    }
  }

  /**
   * Inner class, so it uses the runner's executeProcess. It carries the build results into the
   * state, then starts the process and shows it.
   */
  public class GoStarter {
    private final Supplier<@Nullable String> myOutputFilePath;
    private final GoHistoryProcessListener myHistoryProcessListener;
    protected final int myCompilationExitCode;

    public GoStarter(@NotNull Supplier<@Nullable String> outputFilePath,
                     @NotNull GoHistoryProcessListener historyListener,
                     int compilationExitCode) {
      myOutputFilePath = outputFilePath;
      myHistoryProcessListener = historyListener;
      myCompilationExitCode = compilationExitCode;
    }

    @NotNull
    public Promise<RunContentDescriptor> execute(@NotNull GoRunningState<?> state, @NotNull ExecutionEnvironment env)
        throws ExecutionException {
      // The state is patched before startProcess so that the output path, exit code and compiler
      // history are already set when the process starts.
      patchBuildingState(state);
      return executeProcess(state, env, state.startProcess());
    }

    protected void patchBuildingState(@NotNull GoRunningState<?> state) {
      // States that are not building states are left unchanged.
      if (state instanceof GoBuildingRunningState) {
        ((GoBuildingRunningState) state).setHistoryProcessHandler(myHistoryProcessListener);
        ((GoBuildingRunningState) state).setOutputFilePath(myOutputFilePath);
        ((GoBuildingRunningState) state).setCompilationExitCode(myCompilationExitCode);
      }
    }
  }

  /**
   * Starts the compiled program and attaches a debugger session once the debug client address is
   * known. A failed compilation falls back to a plain run view.
   */
  public class GoDebugStarter extends GoStarter {
    public GoDebugStarter(@NotNull Supplier<@Nullable String> outputFilePath,
                          @NotNull GoHistoryProcessListener historyListener,
                          int compilationExitCode) {
      super(outputFilePath, historyListener, compilationExitCode);
    }

    @NotNull
    @Override
    public Promise<RunContentDescriptor> execute(@NotNull GoRunningState<?> state, @NotNull ExecutionEnvironment env) throws ExecutionException {
      patchBuildingState(state);
      GoDebuggerUsageCollector.triggerUsualRun(env.getProject());
      ProcessHandler process = state.startProcess();

      // When compilation failed, the process is shown like a normal run, without a debugger
      // session or the old-SDK warning.
      if (myCompilationExitCode != 0) {
        return executeProcess(state, env, process);
      }

      Project project = env.getProject();
      showOldGoVersionWarningIfNeeded(project);
      AsyncPromise<RunContentDescriptor> result = new AsyncPromise<>();
      // The rest waits for the debug client address. Errors from that promise reject the result
      // with the could-not-bind message, and the debugger session is started on the event dispatch
      // thread.
      state.getDebugClientAddress().thenAsync(address -> {
        if (address == null) {
          result.setError(new ExecutionException(GoBundle.message("go.execution.could.not.bind.remote.debugging.port.error")));
        }
        if (state.isRemoteDebug()) {
          // Wait before attaching to a remote debuggee
          try {
            Thread.sleep(2000);
          }
          catch (InterruptedException e) {
            Thread.interrupted();
            // On interrupt, the attach step is skipped and the chain returns an already resolved
            // promise.
            return Promises.resolvedPromise();
          }
        }
        runOnEdt(() -> {
          try {
            ExecutionResult executionResult = state.execute(env.getExecutor(), GoBuildingRunner.this, process);
            // The remote flag and the resolved address decide how the debug process starter
            // connects.
            XDebugProcessStarter starter = createDebugProcessStarter(executionResult, state.isRemoteDebug(), address);
            result.setResult(
              XDebuggerManager.getInstance(project).startSession(env, starter).getRunContentDescriptor());
          }
          catch (ExecutionException e) {
            result.setError(e);
          }
        }, ModalityState.NON_MODAL);
        return result;
      }).onError(t -> result.setError(new ExecutionException(
        GoBundle.message("go.execution.could.not.bind.remote.debugging.port.error"), t)));
      return result;
    }

    @NotNull
    protected XDebugProcessStarter createDebugProcessStarter(@Nullable ExecutionResult executionResult,
                                                           boolean remote,
                                                           @Nullable InetSocketAddress socket) {
      // Builds the debug process starter with KILL as the disconnect option.
      return GoRunUtil.createDelveXDebugStarter(socket, executionResult, DlvDisconnectOption.KILL, remote);
    }

    private void showOldGoVersionWarningIfNeeded(@NotNull final Project project) {
      // The warning appears only when the "do not show" property is unset, the project's default
      // SDK is older than 1.7, and this SDK home has not already been warned about in this
      // project.
      if (PropertiesComponent.getInstance(project).getBoolean(DO_NOT_SHOW_OLD_SDK_FOR_DEBUG_WARNING)) {
        return;
      }
      GoSdk sdk = GoSdkService.getInstance(project).getSdk(null);
      if (sdk.getMajorVersion().isAtLeast(GoSdkVersion.GO_1_7)) {
        return;
      }
      String alreadyShowSdk = project.getUserData(OLD_SDK_FOR_DEBUG_SHOWN_FOR_SDK);
      if (Objects.equals(sdk.getHomeUrl(), alreadyShowSdk)) {
        return;
      }
      // The SDK home is recorded before notifying, so repeated debug starts with the same SDK do
      // not show the warning again.
      project.putUserData(OLD_SDK_FOR_DEBUG_SHOWN_FOR_SDK, sdk.getHomeUrl());

      GoNotifications.getGeneralGroup()
        .createNotification(GoBundle.message("go.execution.outdated.go.notification.title"),
                            GoBundle.message("go.execution.outdated.go.notification.text"),
                            NotificationType.WARNING)
        .addAction(new NotificationAction(GoBundle.message("go.execution.change.goroot.action.name")) {
          @Override
          public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
            // Does nothing for a disposed project. Otherwise it expires the notification and opens
            // the SDK settings.
            if (project.isDisposed()) return;
            notification.expire();
            ShowSettingsUtil.getInstance().editConfigurable(project, new GoSdkConfigurable(project, true));
          }
        })
        .addAction(new GoDoNotShowNotificationAction(project, DO_NOT_SHOW_OLD_SDK_FOR_DEBUG_WARNING))
        .notify(project);
    }
  }

  /**
   * Generic notification action that stores true under the given project property key. In this
   * class it is used with the old-SDK warning key to silence that warning for good.
   */
  public static class GoDoNotShowNotificationAction extends NotificationAction {
    @NotNull private final Project myProject;
    @NotNull private final String myKey;

    public GoDoNotShowNotificationAction(@NotNull Project project, @NotNull String key) {
      super(GoBundle.message("go.notification.do.not.show.action.text"));
      myProject = project;
      myKey = key;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
      // Does nothing for a disposed project. Otherwise it expires the notification before saving
      // the flag.
      if (myProject.isDisposed()) return;
      notification.expire();
      PropertiesComponent propertiesComponent = PropertiesComponent.getInstance(myProject);
      propertiesComponent.setValue(myKey, true);
    }
  }
}
