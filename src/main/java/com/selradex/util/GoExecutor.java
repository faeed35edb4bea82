package com.selradex.util;

import com.selradex.GoEnvironmentUtil;
import com.selradex.GoNotifications;
import com.selradex.execution.extension.GoExecutorExtension;
import com.selradex.sdk.GoSdkService;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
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
  private boolean myShowNotificationsOnError;
  private boolean myShowNotificationsOnSuccess;
  private boolean myShowGoEnvVariables = true;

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
  public GoExecutor showNotifications(boolean onErrors, boolean onSuccess) {
    myShowNotificationsOnError = onErrors;
    myShowNotificationsOnSuccess = onSuccess;
    return this;
  }

  @NotNull
  public GoExecutor showGoEnvVariables(boolean show) {
    myShowGoEnvVariables = show;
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

  @Nullable
  public GoCommandLineParameter getWorkDirectory() {
    return myWorkDirectory;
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
    GeneralCommandLine commandLine = new GeneralCommandLine();
    commandLine.withExePath(myExePath != null ? myExePath.toPresentableString() : goExecutablePath());
    for (GoCommandLineParameter parameter : myParameters) {
      commandLine.addParameter(parameter.toPresentableString());
    }
    if (myWorkDirectory != null) commandLine.withWorkDirectory(myWorkDirectory.toPresentableString());
    if (!myPassParentEnvironment) commandLine.withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.NONE);

    Map<String, String> environment = new LinkedHashMap<>(commandLine.getEffectiveEnvironment());
    environment.putAll(myUserDefinedEnvironment);
    environment.putAll(myExtraEnvironment);
    Map<String, String> goEnvironment = new LinkedHashMap<>(GoExecutorExtension.getGoSpecificEnvironment(myProject, myModule, environment));
    String goPath = GoExecutorExtension.getGoSpecificPathVariable(myProject, myModule);
    if (StringUtil.isNotEmpty(goPath)) {
      Couple<String> path = GoEnvironmentUtil.prependPathEntry(goPath, environment);
      goEnvironment.put(path.first, path.second);
    }
    commandLine.withEnvironment(goEnvironment);
    commandLine.withEnvironment(myUserDefinedEnvironment);
    commandLine.withEnvironment(myExtraEnvironment);
    return commandLine;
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
    GeneralCommandLine commandLine = createLocalCommandLine();
    String name = StringUtil.notNullize(myPresentableName, commandLine.getCommandLineString());
    OSProcessHandler handler;
    try {
      handler = new OSProcessHandler(commandLine);
    }
    catch (ExecutionException e) {
      LOG.debug("Cannot run " + name, e);
      ExecutionResult result = new ExecutionResult(ExecutionResult.Status.ERROR, e.getMessage(), -1);
      notifyResult(name, result, history);
      return result;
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
    String content = success ? StringUtil.notNullize(output, name + " finished")
                             : StringUtil.notNullize(result.message, "") + (output.isEmpty() ? "" : "\n" + output);
    GoNotifications.getToolsIntegrationGroup()
      .createNotification(name, content.trim(), success ? NotificationType.INFORMATION : NotificationType.WARNING)
      .notify(myProject);
  }

  /**
   * The background task that runs the process; null when the command with this key is running
   * already.
   */
  @Nullable
  public Task.Backgroundable createTask(boolean cancellable,
                                        boolean showOutputOnError,
                                        @Nullable GoHistoryProcessListener historyListener,
                                        @Nullable String commandKey,
                                        @Nullable ProgressIndicator indicator,
                                        @Nullable Consumer<? super ExecutionResult> callback) {
    if (commandKey != null && !ourRunningCommands.add(commandKey)) return null;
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

  public void executeWithProgress(@NotNull Consumer<? super ExecutionResult> callback) {
    executeWithProgress(true, true, callback);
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
