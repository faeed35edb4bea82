package com.selradex.util;

import com.selradex.GoEnvironmentUtil;
import com.selradex.GoNotifications;
import com.selradex.execution.extension.GoExecutorExtension;
import com.selradex.execution.target.GoCommandLineSetup;
import com.selradex.execution.target.GoLanguageRuntimeConfiguration;
import com.selradex.sdk.GoSdkService;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Platform;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.execution.target.TargetProgressIndicator;
import com.intellij.execution.target.TargetedCommandLine;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.execution.target.local.LocalTargetEnvironment;
import com.intellij.execution.target.local.LocalTargetEnvironmentRequest;
import com.intellij.execution.target.value.TargetValue;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.execution.wsl.target.WslTargetEnvironmentRequest;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Consumer;
import com.intellij.util.execution.ParametersListUtil;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the go tool (or another executable) for a project: builds the command line with the Go
 * environment of the module (GOROOT, GOPATH, PATH to the Go binaries), starts the process through
 * the host's process handler and reports the result.
 */
public class GoExecutor {
  private static final Logger LOG = Logger.getInstance(GoExecutor.class);
  // keys of the commands running now: a command with a key is not started twice at once
  private static final Set<String> ourRunningCommands = ConcurrentHashMap.newKeySet();

  @NotNull private final Project myProject;
  @Nullable private final Module myModule;
  @Nullable private GoCommandLineParameter myExePath;
  @NotNull private final List<GoCommandLineParameter> myParameters = new ArrayList<>();
  @Nullable private GoCommandLineParameter myWorkDirectory;
  @Nullable private String myPresentableName;
  @NotNull private final Map<String, String> myExtraEnvironment = new LinkedHashMap<>();
  @NotNull private final Map<String, String> myUserDefinedEnvironment = new LinkedHashMap<>();
  private boolean myPassParentEnvironment = true;
  @NotNull private final List<ProcessListener> myProcessListeners = new ArrayList<>();
  private boolean myPrintingOutputAsStatus;
  private boolean myPtyDisabled;
  private boolean myConsoleMode;
  private boolean myShowNotificationsOnError = true;
  private boolean myShowNotificationsOnSuccess;
  private boolean myShowGoEnvVariables = true;
  @Nullable private TargetEnvironmentRequest myTargetEnvironmentRequest;
  @Nullable private TargetEnvironmentRequest myLocalRequest;
  @Nullable private GoCommandLineParameter myRootDirectory;
  private boolean mySudo;
  @NotNull private final List<Runnable> myExecutorPatchers = new ArrayList<>();
  private boolean myExecutorPatched;
  @NotNull private final List<Consumer<? super GeneralCommandLine>> myCommandLinePatchers = new ArrayList<>();
  @NotNull private final List<Consumer<? super TargetedCommandLineBuilder>> myTargetedCommandLinePatchers = new ArrayList<>();
  @NotNull private final List<Consumer<? super ProcessHandler>> myProcessHandlerPatchers = new ArrayList<>();

  protected GoExecutor(@NotNull Project project, @Nullable Module module) {
    myProject = project;
    myModule = module;
  }

  @NotNull
  public static GoExecutor in(@NotNull Project project, @Nullable Module module) {
    return new GoExecutor(project, module);
  }

  /*
   * Setup
   */

  @NotNull
  public GoExecutor withPresentableName(@Nullable @Nls String presentableName) {
    myPresentableName = presentableName;
    return this;
  }

  @NotNull
  public GoExecutor withExePath(@Nullable String exePath) {
    myExePath = exePath != null ? GoCommandLineParameter.string(exePath) : null;
    return this;
  }

  @NotNull
  public GoExecutor withExePath(@Nullable GoCommandLineParameter exePath) {
    myExePath = exePath;
    return this;
  }

  @NotNull
  public GoExecutor withWorkDirectory(@Nullable String workDirectory) {
    myWorkDirectory = workDirectory != null ? GoCommandLineParameter.path(workDirectory) : null;
    return this;
  }

  @NotNull
  public GoExecutor withWorkDirectory(@Nullable GoCommandLineParameter workDirectory) {
    myWorkDirectory = workDirectory;
    return this;
  }

  @NotNull
  public GoExecutor withParameters(String @NotNull ... parameters) {
    for (String parameter : parameters) {
      myParameters.add(GoCommandLineParameter.string(parameter));
    }
    return this;
  }

  @NotNull
  public GoExecutor withParameters(GoCommandLineParameter @NotNull ... parameters) {
    Collections.addAll(myParameters, parameters);
    return this;
  }

  @NotNull
  public GoExecutor withParameters(@NotNull Collection<String> parameters) {
    return withParameters(parameters.toArray(String[]::new));
  }

  @NotNull
  public GoExecutor withPathParameters(String @NotNull ... paths) {
    for (String path : paths) {
      myParameters.add(GoCommandLineParameter.path(path));
    }
    return this;
  }

  /**
   * Adds the parameters of a command-line string, split as a shell would (quotes group words).
   */
  @NotNull
  public GoExecutor withParameterString(@Nullable String parameterString) {
    if (StringUtil.isNotEmpty(parameterString)) {
      withParameters(ParametersListUtil.parse(parameterString, false, true));
    }
    return this;
  }

  @NotNull
  public GoExecutor withoutParameter(int index) {
    myParameters.remove(index);
    return this;
  }

  @NotNull
  public GoExecutor withExtraEnvironment(@NotNull Map<String, String> environment) {
    myExtraEnvironment.putAll(environment);
    return this;
  }

  @NotNull
  public GoExecutor withUserDefinedEnvironment(@NotNull Map<String, String> environment) {
    myUserDefinedEnvironment.putAll(environment);
    return this;
  }

  @NotNull
  public GoExecutor withPassParentEnvironment(boolean passParentEnvironment) {
    myPassParentEnvironment = passParentEnvironment;
    return this;
  }

  @NotNull
  public GoExecutor withProcessListener(@NotNull ProcessListener listener) {
    myProcessListeners.add(listener);
    return this;
  }

  /**
   * Shows each line of the output as the progress text while the process runs.
   */
  @NotNull
  public GoExecutor withPrintingOutputAsStatus() {
    myPrintingOutputAsStatus = true;
    return this;
  }

  /**
   * Runs the process with plain pipes, not a pseudo terminal (processes here always run so).
   */
  @NotNull
  public GoExecutor disablePty() {
    myPtyDisabled = true;
    return this;
  }

  /**
   * Runs the process in a console of its own on Windows (processes here always run with pipes).
   */
  @NotNull
  public GoExecutor withConsoleMode() {
    myConsoleMode = true;
    return this;
  }

  @NotNull
  public GoExecutor showNotifications(boolean onSuccess, boolean onErrors) {
    myShowNotificationsOnError = onErrors;
    myShowNotificationsOnSuccess = onSuccess;
    return this;
  }

  @NotNull
  public GoExecutor showGoEnvVariables(boolean show) {
    myShowGoEnvVariables = show;
    return this;
  }

  /**
   * The run target to run on; null runs on this machine.
   */
  @NotNull
  public GoExecutor withTargetEnvironmentRequest(@Nullable TargetEnvironmentRequest request) {
    myTargetEnvironmentRequest = request;
    return this;
  }

  /**
   * The directory made available on the target first, so the work directory and the paths below
   * it resolve inside it.
   */
  @NotNull
  public GoExecutor withRootDirectory(@Nullable GoCommandLineParameter rootDirectory) {
    myRootDirectory = rootDirectory;
    return this;
  }

  /**
   * Runs the command as the superuser: through sudo on Unix-like targets, with the sudo option in
   * WSL.
   */
  @NotNull
  public GoExecutor withSudo() {
    mySudo = true;
    return this;
  }

  /**
   * Runs once, before the command line is made: lets extensions change this executor.
   */
  @NotNull
  public GoExecutor withExecutorPatcher(@NotNull Runnable patcher) {
    myExecutorPatchers.add(patcher);
    return this;
  }

  /**
   * Changes the command line of a run on this machine before it starts.
   */
  @NotNull
  public GoExecutor withCommandLinePatcher(@NotNull Consumer<? super GeneralCommandLine> patcher) {
    myCommandLinePatchers.add(patcher);
    return this;
  }

  /**
   * Changes the targeted command line once it is built.
   */
  @NotNull
  public GoExecutor withTargetedCommandLinePatcher(@NotNull Consumer<? super TargetedCommandLineBuilder> patcher) {
    myTargetedCommandLinePatchers.add(patcher);
    return this;
  }

  /**
   * Gets the process handler of each run before it starts.
   */
  @NotNull
  public GoExecutor withProcessHandlerPatcher(@NotNull Consumer<? super ProcessHandler> patcher) {
    myProcessHandlerPatchers.add(patcher);
    return this;
  }

  /*
   * Reading
   */

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @Nullable
  public Module getModule() {
    return myModule;
  }

  @Nullable
  public String getPresentableName() {
    return myPresentableName;
  }

  @NotNull
  public List<GoCommandLineParameter> getParameters() {
    return Collections.unmodifiableList(myParameters);
  }

  /**
   * The work directory as given (a local path), or null.
   */
  @Nullable
  public String getWorkDirectory() {
    return myWorkDirectory != null ? myWorkDirectory.toPresentableString() : null;
  }

  /**
   * The run target: the one given, else a request for this machine (the same one on each call).
   */
  @NotNull
  public synchronized TargetEnvironmentRequest getTargetEnvironmentRequest() {
    if (myTargetEnvironmentRequest != null) return myTargetEnvironmentRequest;
    if (myLocalRequest == null) myLocalRequest = new GoLocalEnvironmentRequest(myConsoleMode);
    return myLocalRequest;
  }

  /**
   * The WSL distribution the command runs in, or null when the target is not WSL.
   */
  @Nullable
  public WSLDistribution getTargetWsl() {
    TargetEnvironmentRequest request = getTargetEnvironmentRequest();
    return request instanceof WslTargetEnvironmentRequest ? ((WslTargetEnvironmentRequest)request).getConfiguration().getDistribution() : null;
  }

  public boolean isShowGoEnvVariables() {
    return myShowGoEnvVariables;
  }

  public boolean isPtyDisabled() {
    return myPtyDisabled;
  }

  public boolean isConsoleMode() {
    return myConsoleMode;
  }

  /*
   * Running
   */

  /**
   * The command line for running here: the executable (the SDK's go tool when none was given),
   * the parameters, the work directory, and the environment: the parent one (unless switched
   * off), the Go variables of the module, the user's, then the extra ones.
   */
  @NotNull
  public GeneralCommandLine createLocalCommandLine() {
    applyExecutorPatchers();
    GeneralCommandLine commandLine = new GeneralCommandLine();
    commandLine.withExePath(myExePath != null ? myExePath.toPresentableString() : goExecutablePath());
    for (GoCommandLineParameter parameter : myParameters) {
      commandLine.addParameter(parameter.toPresentableString());
    }
    if (workDirectory() != null) commandLine.withWorkDirectory(myWorkDirectory.toPresentableString());
    if (!myPassParentEnvironment) commandLine.withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.NONE);

    commandLine.withEnvironment(localEnvironment(commandLine.getEffectiveEnvironment()));
    for (Consumer<? super GeneralCommandLine> patcher : myCommandLinePatchers) {
      patcher.consume(commandLine);
    }
    return commandLine;
  }

  /**
   * The variables set for a run here: the Go ones of the module (GOROOT, GOPATH, PATH with the Go
   * binaries) worked out over the parent environment, then the user's, then the extra ones.
   */
  @NotNull
  private Map<String, String> localEnvironment(@NotNull Map<String, String> parentEnvironment) {
    Map<String, String> environment = new LinkedHashMap<>(parentEnvironment);
    environment.putAll(myUserDefinedEnvironment);
    environment.putAll(myExtraEnvironment);
    Map<String, String> result = new LinkedHashMap<>(GoExecutorExtension.getGoSpecificEnvironment(myProject, myModule, environment));
    String goPath = GoExecutorExtension.getGoSpecificPathVariable(myProject, myModule);
    if (StringUtil.isNotEmpty(goPath)) {
      Couple<String> path = GoEnvironmentUtil.prependPathEntry(goPath, environment);
      result.put(path.first, path.second);
    }
    result.putAll(myUserDefinedEnvironment);
    result.putAll(myExtraEnvironment);
    return result;
  }

  /**
   * The work directory given, else the module's content root, else the project's folder (null when
   * there is none).
   */
  @Nullable
  private synchronized GoCommandLineParameter workDirectory() {
    if (myWorkDirectory == null) {
      VirtualFile root = myModule != null ? ArrayUtil.getFirstElement(ModuleRootManager.getInstance(myModule).getContentRoots()) : null;
      String path = root != null ? root.getPath() : myProject.getBasePath();
      if (path != null) myWorkDirectory = GoCommandLineParameter.path(path);
    }
    return myWorkDirectory;
  }

  private synchronized void applyExecutorPatchers() {
    if (myExecutorPatched) return;
    myExecutorPatched = true;
    for (Runnable patcher : myExecutorPatchers) {
      patcher.run();
    }
  }

  @Nullable
  private static GoLanguageRuntimeConfiguration getLanguageRuntime(@NotNull TargetEnvironmentRequest request) {
    TargetEnvironmentConfiguration configuration = request.getConfiguration();
    return configuration != null ? configuration.getRuntimes().findByType(GoLanguageRuntimeConfiguration.class) : null;
  }

  /**
   * Asks the target for what the command needs (the root directory first, then the work directory,
   * the executable and the parameters), prepares the target and resolves every parameter against
   * it. Extensions patch this executor before that.
   */
  @NotNull
  public TargetEnvironment prepareRemoteEnvironment(@NotNull TargetEnvironmentRequest request,
                                                   @NotNull ProgressIndicator indicator) throws ExecutionException {
    applyExecutorPatchers();
    GoCommandLineSetup setup = new GoCommandLineSetup(request, getLanguageRuntime(request));
    if (myRootDirectory != null) myRootDirectory.prepare(setup);
    if (workDirectory() != null) myWorkDirectory.prepare(setup);
    if (myExePath != null) myExePath.prepare(setup);
    for (GoCommandLineParameter parameter : myParameters) {
      parameter.prepare(setup);
    }
    TargetProgressIndicator targetIndicator = new TargetIndicator(indicator);
    TargetEnvironment environment = request.prepareEnvironment(targetIndicator);
    try {
      setup.provideEnvironment(environment, targetIndicator);
    }
    catch (Exception e) {
      if (e instanceof ExecutionException) throw (ExecutionException)e;
      throw new ExecutionException(StringUtil.notNullize(e.getMessage(), "Cannot prepare the run target"), e);
    }
    return environment;
  }

  /**
   * The command line for the target, from the parameters as resolved by
   * {@link #prepareRemoteEnvironment}: on this machine the Go environment of the module is set, on
   * another target the user's and the extra variables and the runtime's GOPATH.
   */
  @NotNull
  public TargetedCommandLineBuilder createCommandLine(@NotNull TargetEnvironmentRequest request) {
    TargetedCommandLineBuilder builder = new TargetedCommandLineBuilder(request);
    boolean local = request instanceof LocalTargetEnvironmentRequest;
    GoLanguageRuntimeConfiguration runtime = getLanguageRuntime(request);
    TargetValue<String> exePath;
    if (myExePath != null) {
      exePath = targetValue(myExePath);
    }
    else if (!local && runtime != null && StringUtil.isNotEmpty(runtime.getGoBinaryPath())) {
      exePath = TargetValue.fixed(runtime.getGoBinaryPath());
    }
    else {
      exePath = TargetValue.fixed(local ? goExecutablePath() : "go");
    }
    if (mySudo && request instanceof WslTargetEnvironmentRequest) {
      ((WslTargetEnvironmentRequest)request).getWslOptions().setSudo(true);
      builder.setExePath(exePath);
    }
    else if (mySudo && request.getTargetPlatform().getPlatform() != Platform.WINDOWS) {
      // "-E" keeps the environment set below for the command
      builder.setExePath("sudo");
      builder.addParameter("-E");
      builder.addParameter(exePath);
    }
    else {
      builder.setExePath(exePath);
    }
    for (GoCommandLineParameter parameter : myParameters) {
      builder.addParameter(targetValue(parameter));
    }
    if (workDirectory() != null) builder.setWorkingDirectory(targetValue(myWorkDirectory));

    Map<String, String> environment;
    if (local) {
      environment = localEnvironment(myPassParentEnvironment ? System.getenv() : Collections.emptyMap());
    }
    else {
      environment = new LinkedHashMap<>();
      if (runtime != null && StringUtil.isNotEmpty(runtime.getGoPath())) environment.put("GOPATH", runtime.getGoPath());
      environment.putAll(myUserDefinedEnvironment);
      environment.putAll(myExtraEnvironment);
    }
    environment.forEach(builder::addEnvironmentVariable);
    for (Consumer<? super TargetedCommandLineBuilder> patcher : myTargetedCommandLinePatchers) {
      patcher.consume(builder);
    }
    return builder;
  }

  /**
   * The parameter's value on the target; a parameter that was not prepared stands for itself.
   */
  @NotNull
  private static TargetValue<String> targetValue(@NotNull GoCommandLineParameter parameter) {
    TargetValue<String> value = parameter.toValue();
    return value != null ? value : TargetValue.fixed(parameter.toPresentableString());
  }

  /**
   * Lets preparing the target report to a progress indicator and see it cancelled.
   */
  private static final class TargetIndicator implements TargetProgressIndicator {
    @NotNull private final ProgressIndicator myIndicator;
    private volatile boolean myStopped;

    TargetIndicator(@NotNull ProgressIndicator indicator) {
      myIndicator = indicator;
    }

    @Override
    public void addText(@NotNull String text, @NotNull Key<?> key) {
      myIndicator.setText2(StringUtil.trim(text));
    }

    @Override
    public boolean isCanceled() {
      return myIndicator.isCanceled();
    }

    @Override
    public void stop() {
      myStopped = true;
    }

    @Override
    public boolean isStopped() {
      return myStopped;
    }

    @Override
    public void stopWithErrorMessage(@NotNull String text) {
      LOG.warn(text);
      myStopped = true;
    }
  }

  @NotNull
  private String goExecutablePath() {
    VirtualFile executable = GoSdkService.getInstance(myProject).getSdk(myModule).getExecutable();
    return executable != null ? executable.getPath() : GoEnvironmentUtil.getBinaryFileNameForPath("go");
  }

  /**
   * Runs the process in the calling thread to its end (or until the indicator is cancelled).
   */
  @NotNull
  public ExecutionResult executeSynchronously(@Nullable ProgressIndicator indicator, @Nullable GoHistoryProcessListener historyListener) {
    GoHistoryProcessListener history = historyListener != null ? historyListener : new GoHistoryProcessListener();
    String name = StringUtil.notNullize(myPresentableName, "go");
    OSProcessHandler handler;
    try {
      TargetEnvironmentRequest request = getTargetEnvironmentRequest();
      TargetEnvironment environment = prepareRemoteEnvironment(request, indicator != null ? indicator : new EmptyProgressIndicator());
      TargetedCommandLine targetedCommandLine = createCommandLine(request).build();
      String presentation = targetedCommandLine.getCommandPresentation(environment);
      name = StringUtil.notNullize(myPresentableName, presentation);
      if (environment instanceof LocalTargetEnvironment) {
        GeneralCommandLine commandLine = ((LocalTargetEnvironment)environment).createGeneralCommandLine(targetedCommandLine);
        if (!myPassParentEnvironment) commandLine.withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.NONE);
        for (Consumer<? super GeneralCommandLine> patcher : myCommandLinePatchers) {
          patcher.consume(commandLine);
        }
        handler = new OSProcessHandler(commandLine);
      }
      else {
        Process process = environment.createProcess(targetedCommandLine, indicator != null ? indicator : new EmptyProgressIndicator());
        handler = new OSProcessHandler(process, presentation, targetedCommandLine.getCharset());
      }
    }
    catch (ExecutionException e) {
      LOG.debug("Cannot run " + name, e);
      ExecutionResult result = new ExecutionResult(ExecutionResult.Status.ERROR, e.getMessage(), -1);
      notifyResult(name, result, history);
      return result;
    }
    for (Consumer<? super ProcessHandler> patcher : myProcessHandlerPatchers) {
      patcher.consume(handler);
    }
    handler.addProcessListener(history);
    for (ProcessListener listener : myProcessListeners) {
      if (listener != history) handler.addProcessListener(listener);
    }
    if (myPrintingOutputAsStatus && indicator != null) {
      handler.addProcessListener(new ProcessAdapter() {
        @Override
        public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
          String text = StringUtil.trim(event.getText());
          if (outputType != ProcessOutputTypes.SYSTEM && StringUtil.isNotEmpty(text)) indicator.setText2(text);
        }
      });
    }
    if (indicator != null) indicator.setText(name);
    handler.startNotify();
    while (!handler.waitFor(100)) {
      if (indicator != null && indicator.isCanceled()) {
        handler.destroyProcess();
        handler.waitFor(1000);
        return new ExecutionResult(ExecutionResult.Status.CANCELLED, null, -1);
      }
    }
    Integer exitCode = handler.getExitCode();
    int code = exitCode != null ? exitCode : -1;
    boolean errors = history.hasErrorsToOutput(code == 0);
    ExecutionResult result = code == 0 && !errors
                             ? new ExecutionResult(ExecutionResult.Status.SUCCEEDED, null, code)
                             : new ExecutionResult(ExecutionResult.Status.FAILED, code != 0 ? name + " exited with code " + code : null, code);
    notifyResult(name, result, history);
    return result;
  }

  private void notifyResult(@NotNull String name, @NotNull ExecutionResult result, @NotNull GoHistoryProcessListener history) {
    if (myProject.isDisposed()) return;
    boolean success = result.status == ExecutionResult.Status.SUCCEEDED;
    if (success ? !myShowNotificationsOnSuccess : !myShowNotificationsOnError || result.status == ExecutionResult.Status.CANCELLED) return;
    String output = StringUtil.join(history.getOutput(), "").trim();
    String content = success ? StringUtil.defaultIfEmpty(output, name + " finished")
                             : StringUtil.notNullize(result.message, "") + (output.isEmpty() ? "" : "\n" + output);
    GoNotifications.getToolsIntegrationGroup()
      .createNotification(name, content.trim(), success ? NotificationType.INFORMATION : NotificationType.WARNING)
      .notify(myProject);
  }

  /**
   * The background task that runs the process; null when the command with this key is running
   * already. Without output on error, a failure is not notified: the caller reports it.
   */
  @Nullable
  public Task.Backgroundable createTask(boolean cancellable,
                                        boolean showOutputOnError,
                                        @Nullable GoHistoryProcessListener historyListener,
                                        @Nullable String commandKey,
                                        @Nullable ProgressIndicator indicator,
                                        @Nullable Consumer<? super ExecutionResult> callback) {
    if (commandKey != null && !ourRunningCommands.add(commandKey)) return null;
    if (!showOutputOnError) myShowNotificationsOnError = false;
    String title = StringUtil.notNullize(myPresentableName, "go");
    return new Task.Backgroundable(myProject, title, cancellable) {
      private ExecutionResult myResult;

      @Override
      public void run(@NotNull ProgressIndicator progressIndicator) {
        try {
          myResult = executeSynchronously(indicator != null ? indicator : progressIndicator, historyListener);
        }
        finally {
          if (commandKey != null) ourRunningCommands.remove(commandKey);
        }
      }

      @Override
      public void onCancel() {
        if (myResult == null) myResult = new ExecutionResult(ExecutionResult.Status.CANCELLED, null, -1);
      }

      @Override
      public void onThrowable(@NotNull Throwable error) {
        myResult = new ExecutionResult(ExecutionResult.Status.ERROR, error.getMessage(), -1);
      }

      @Override
      public void onFinished() {
        if (callback != null) {
          callback.consume(myResult != null ? myResult : new ExecutionResult(ExecutionResult.Status.CANCELLED, null, -1));
        }
      }
    };
  }

  /**
   * Runs the process in a background task for a caller that reports a failure itself (the build,
   * gops), so no output is shown on error.
   */
  public void executeWithProgress(@NotNull Consumer<? super ExecutionResult> callback) {
    Task.Backgroundable task = createTask(true, false, null, null, null, callback);
    if (task != null) task.queue();
  }

  public void executeWithProgress(boolean inBackground, boolean cancellable, @NotNull Consumer<? super ExecutionResult> callback) {
    executeWithProgress(inBackground, cancellable, null, null, callback);
  }

  /**
   * Runs the process in a background task and hands its result to the callback; does nothing while
   * a command with the same key runs.
   */
  public void executeWithProgress(boolean inBackground,
                                  boolean cancellable,
                                  @Nullable GoHistoryProcessListener historyListener,
                                  @Nullable String commandKey,
                                  @NotNull Consumer<? super ExecutionResult> callback) {
    Task.Backgroundable task = createTask(cancellable, true, historyListener, commandKey, null, callback);
    if (task != null) task.queue();
  }

  /**
   * Runs the process in the background with its output shown as the progress text.
   */
  public void executeWithOutput(@NotNull Consumer<? super ExecutionResult> callback) {
    withPrintingOutputAsStatus().executeWithProgress(true, true, callback);
  }

  /**
   * Runs the process in the calling thread; true when it succeeded.
   */
  public boolean execute() {
    return executeSynchronously(new EmptyProgressIndicator(), null).status == ExecutionResult.Status.SUCCEEDED;
  }

  /**
   * How a run ended: its status, a message for failures and the exit code (-1 when the process did
   * not end by itself).
   */
  public static final class ExecutionResult {
    public enum Status {SUCCEEDED, FAILED, CANCELLED, ERROR}

    @NotNull public final Status status;
    @Nullable @Nls public final String message;
    public final int exitCode;

    public ExecutionResult(@NotNull Status status, @Nullable @Nls String message, int exitCode) {
      this.status = status;
      this.message = message;
      this.exitCode = exitCode;
    }

    @Override
    public String toString() {
      return status + (message != null ? ": " + message : "") + " (exit code " + exitCode + ")";
    }
  }
}
