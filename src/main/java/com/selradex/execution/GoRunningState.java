/*
 * Runs and debugs Go run configurations on the IntelliJ run-target framework. createCommonExecutor
 * builds a GoExecutor from the configuration's target request, working directory and environment.
 * patchCommandLine lets registered extensions patch it, and startProcess launches it on a prepared
 * target environment, wrapped in a killable process handler. execute then attaches a console with
 * Go and scope filters. For debugging, createDelveExecutor swaps the executable for a headless
 * Delve command. Its DebugListenParameter requests the listen port from the target setup and
 * stores it in myDebugPortValue, which getDebugClientAddress later resolves into a client address,
 * optionally using the WSL 2 distribution's IP.
 */
package com.selradex.execution;

import com.selradex.dlv.DlvDebugProcess;
import com.selradex.execution.extension.GoRunConfigurationExtensionsManager;
import com.selradex.execution.target.GoCommandLineSetup;
import com.selradex.i18n.GoBundle;
import com.selradex.util.GoCommandLineParameter;
import com.selradex.util.GoExecutor;
import com.selradex.util.GoLocalEnvironmentRequest;
import com.google.common.net.InetAddresses;
import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.impl.ConsoleViewUtil;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.KillableProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.target.RunTargetsEnabled;
import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.execution.target.TargetEnvironmentConfigurations;
import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.execution.target.TargetEnvironmentsManager;
import com.intellij.execution.target.TargetedCommandLine;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.execution.target.local.LocalTargetEnvironmentRequest;
import com.intellij.execution.target.value.TargetValue;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.util.ProgramParametersConfigurator;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.execution.wsl.target.WslTargetEnvironmentRequest;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.psi.search.ExecutionSearchScopes;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.terminal.TerminalExecutionConsole;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SystemProperties;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.BaseDataReader;
import com.intellij.util.io.BaseOutputReader;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

/**
 * Generic over the configuration type so subclasses get their own configuration back from
 * getConfiguration. User data is delegated to a private UserDataHolderBase instead of inherited.
 */
public abstract class GoRunningState<T extends GoRunConfigurationBase<?>> implements RunProfileState, UserDataHolder {
  private static final Logger LOG = Logger.getInstance(GoRunningState.class);

  @Nullable protected final Module myModule;
  @NotNull protected final ExecutionEnvironment myEnvironment;
  /**
   * Listeners registered through addProcessListener are copied onto each handler that startProcess
   * creates, so only listeners added before that call reach a given handler. The copy-on-write
   * list lets registration and that iteration happen on different threads.
   */
  @NotNull private final List<ProcessListener> myProcessListeners = ContainerUtil.createLockFreeCopyOnWriteList();
  /**
   * Null until DebugListenParameter.prepare stores the port requested from the target setup.
   * Volatile because it is written during command-line setup and read later by
   * getDebugClientAddress and the listen argument's values.
   */
  @Nullable private volatile TargetValue<Integer> myDebugPortValue;

  private final UserDataHolderBase myUserData = new UserDataHolderBase();

  public enum CommandLineType {
    BUILD, RUN
  }

  @NotNull
  public T getConfiguration() {
    return myConfiguration;
  }

  @NotNull
  protected final T myConfiguration;

  public GoRunningState(@NotNull ExecutionEnvironment env,
                        @Nullable Module module,
                        @NotNull T configuration) {
    myEnvironment = env;
    myModule = module;
    myConfiguration = configuration;
  }

  public boolean isDebug() {
    // Two executor ids count as debugging: the platform debug executor and "DlvRecordAndDebug".
    // The latter also selects the rr backend in createDelveExecutor.
    return DefaultDebugExecutor.EXECUTOR_ID.equals(myEnvironment.getExecutor().getId()) ||
           "DlvRecordAndDebug".equals(myEnvironment.getExecutor().getId());
  }

  @Nullable
  public Module getModule() {
    return myModule;
  }

  @NotNull
  @Override
  public ExecutionResult execute(@NotNull Executor executor, @NotNull ProgramRunner runner) throws ExecutionException {
    // The process is started before any console exists, so a failure in startProcess propagates
    // without creating a console.
    return execute(executor, runner, startProcess());
  }

  @NotNull
  public ExecutionResult execute(@NotNull Executor executor,
                                 @NotNull ProgramRunner<?> runner,
                                 @NotNull ProcessHandler processHandler) throws ExecutionException {
    ConsoleView console = createConsole(executor, processHandler);
    // The base createConsole never returns null, but an override may, in which case the result
    // carries only the process handler.
    if (console != null) {
      Project project = myConfiguration.getProject();
      console.addMessageFilter(new GoConsoleFilter(project, myModule, myConfiguration.getWorkingDirectoryUrl()));
      GlobalSearchScope scope = ExecutionSearchScopes.executionScope(project, myEnvironment.getRunProfile());
      for (Filter filter : ConsoleViewUtil.computeConsoleFilters(project, console, scope)) {
        console.addMessageFilter(filter);
      }
      // Attaching comes after every filter is added, so output reaching the console passes through
      // the Go filter and the scope-based filters.
      console.attachToProcess(processHandler);
    }
    return new DefaultExecutionResult(console, processHandler);
  }

  /**
   * @return true if a target environment request is available for this run, false otherwise or if it can't be obtained
   */
  public boolean isRemoteDebug() {
    try {
      // Any ExecutionException counts as "not remote", for example when a named target no longer
      // exists.
      return getTargetEnvironmentRequest() != null;
    }
    catch (ExecutionException e) {
      return false;
    }
  }

  /**
   * Same as {@link #getDebugServerAddress()}.
   */
  @Deprecated
  @Nullable
  public InetSocketAddress getDebugAddress() {
    return getDebugServerAddress();
  }

  /**
   * Address that should be used to connect to a running Delve process in headless mode.
   * <ul>
   * <li>For local runs it will be a user-facing address, specifying port and IP address(or localhost).</li>
   * <li>For Wsl installations, it will be a separate address, specifying port and IP address(or localhost)
   *     This distinction will be made automatically in {@link #getDebugClientAddress()} method</li>
   * <li>For remote runs it will be a user-facing address, specifying just a port.</li>
   * </ul>
   */
  @Nullable
  public InetSocketAddress getDebugServerAddress() {
    // The base class has no debug address, so getDebugClientAddress resolves to null and
    // createDelveExecutor throws unless a subclass overrides this.
    return null;
  }

  /**
   * Address that should be used to connect Delve process.
   * <ul>
   * <li>For local runs with default settings it should be the same as in {@link #getDebugServerAddress()},
   *     except for Wsl installations, where the Wsl IP address may be used instead</li>
   * <li>For remote runs it should use the same IP address as Delve is connected to and port must be taken from {@code myDebugPortValue}.</li>
   * </ul>
   * This distinction will be made automatically in {@link #getDebugClientAddress()} method.
   */
  @NotNull
  public Promise<InetSocketAddress> getDebugClientAddress() {
    InetSocketAddress serverAddress = getDebugServerAddress();
    // Three cases: no server address gives null, no requested port gives the server address
    // unchanged, otherwise the port is resolved from the target.
    if (serverAddress == null) {
      return Promises.resolvedPromise(null);
    }
    if (myDebugPortValue == null) {
      return Promises.resolvedPromise(serverAddress);
    }

    return Objects.requireNonNull(myDebugPortValue).getLocalValue().thenAsync(port -> {
      if (port != null) {
        return getIpAddress(serverAddress).then(address -> new InetSocketAddress(address, port.intValue()));
      }
      else {
        // A port value that resolves to null makes the whole client address null.
        return Promises.resolvedPromise(null);
      }
    });
  }

  @NotNull
  private Promise<InetAddress> getIpAddress(@NotNull InetSocketAddress delveAddress) {
    InetAddress defaultAddress = delveAddress.getAddress();
    // With the registry flag off, the server's own IP is always used and no target request is
    // built.
    if (!Registry.is("go.debugger.use.internal.wsl.ip")) {
      return Promises.resolvedPromise(defaultAddress);
    }

    try {
      TargetEnvironmentRequest request = getTargetEnvironmentRequest();
      if (!(request instanceof WslTargetEnvironmentRequest)) {
        return Promises.resolvedPromise(defaultAddress);
      }

      WSLDistribution wsl = ((WslTargetEnvironmentRequest)request).getConfiguration().getDistribution();
      if (wsl == null) {
        LOG.warn("Failed to get wsl distribution");
        return Promises.resolvedPromise(defaultAddress);
      }

      // Only WSL 2 distributions get a looked-up address; version 1 keeps the default.
      if (wsl.getVersion() == 1) {
        return Promises.resolvedPromise(defaultAddress);
      }

      AsyncPromise<InetAddress> promise = new AsyncPromise<>();
      // The IP lookup runs on a pooled thread so the caller gets a pending promise instead of
      // blocking. Each failure path handled here resolves with the default address.
      ApplicationManager.getApplication().executeOnPooledThread(() -> {
        // a fresh distribution object is used to look up the Wsl IP address
        WSLDistribution wsl2Distribution = new WSLDistribution(wsl.getMsId());
        String wsl2Address = wsl2Distribution.getWslIp();
        if (wsl2Address == null) {
          LOG.warn("Failed to wsl ip address for " + wsl + ", will use default ip address");
          promise.setResult(defaultAddress);
          return;
        }

        try {
          // Guava parses only literal IP strings, without DNS; anything else throws and falls back
          // below.
          promise.setResult(InetAddresses.forString(wsl2Address));
        }
        catch (Exception e) {
          LOG.warn("Failed to parse wsl ip address " + wsl2Address + ", will use default ip address", e);
          promise.setResult(defaultAddress);
        }
      });
      return promise;
    }
    catch (ExecutionException e) {
      LOG.warn("Failed to get target environment request", e);
    }

    // Reached only when getting the target request threw.
    return Promises.resolvedPromise(defaultAddress);
  }

  public void addProcessListener(@NotNull ProcessListener listener) {
    myProcessListeners.add(listener);
  }

  protected ConsoleView createConsole(@NotNull Executor executor, @NotNull ProcessHandler processHandler) throws ExecutionException {
    Project project = myEnvironment.getProject();
    // A terminal console is used when it accepts the handler. Otherwise a plain console view
    // scoped to the run profile's execution scope is created.
    if (TerminalExecutionConsole.isAcceptable(processHandler)) {
      return new TerminalExecutionConsole(project, processHandler).withEnterKeyDefaultCodeEnabled(true);
    }
    else {
      GlobalSearchScope searchScope = ExecutionSearchScopes.executionScope(project, myEnvironment.getRunProfile());
      return new ConsoleViewImpl(project, searchScope, false, false);
    }
  }

  @NotNull
  public ProcessHandler startProcess() throws ExecutionException {
    GoExecutor executor = createRunExecutor().withParameterString(getRunParameters());
    TargetEnvironmentRequest request = executor.getTargetEnvironmentRequest();
    // Sudo is applied only to WSL requests, and before prepareRemoteEnvironment, so the option is
    // set when the environment is prepared.
    if (myConfiguration.isRunWithSudo() && request instanceof WslTargetEnvironmentRequest) {
      ((WslTargetEnvironmentRequest)request).getWslOptions().setSudo(true);
    }
    ProgressIndicator progressIndicator =
      ObjectUtils.notNull(ProgressManager.getInstance().getProgressIndicator(), new EmptyProgressIndicator());

    // Order matters: the environment is prepared from the request, the command line is built
    // against the same request, and the process is created inside that environment.
    TargetEnvironment environment = executor.prepareRemoteEnvironment(request, progressIndicator);
    TargetedCommandLineBuilder targetedCommandLine = executor.createCommandLine(request);
    TargetedCommandLine targetCommandLine = targetedCommandLine.build();
    Process process = environment.createProcess(targetCommandLine, progressIndicator);
    String path = targetCommandLine.getCommandPresentation(environment);
    Map<String, String> environmentVariables = targetCommandLine.getEnvironmentVariables();

    KillableProcessHandler processHandler;
    // Picks the handler class with useColoredHandler. Both variants print Go environment variables
    // on start when the executor asks for it.
    if (useColoredHandler(environment)) {
      // The presented command gets a " #gosetup" suffix in this colored variant only.
      processHandler = new KillableColoredProcessHandler(process, path + " #gosetup", targetCommandLine.getCharset()) {
        @Override
        public void startNotify() {
          // Runs ahead of super.startNotify(), so the variables are printed before the handler's
          // start notification.
          if (executor.isShowGoEnvVariables()) {
            GoRunUtil.printGoEnvVariables(environmentVariables, this);
          }
          super.startNotify();
        }

        @NotNull
        @Override
        protected BaseOutputReader.Options readerOptions() {
          return BaseOutputReader.Options.forMostlySilentProcess();
        }
      };
    }
    else {
      processHandler = new KillableProcessHandler(process, path, targetCommandLine.getCharset()) {
        @Override
        public void startNotify() {
          if (executor.isShowGoEnvVariables()) {
            GoRunUtil.printGoEnvVariables(environmentVariables, this);
          }
          super.startNotify();
        }

        @NotNull
        @Override
        protected BaseOutputReader.Options readerOptions() {
          // output is not split by lines
          final BaseOutputReader.Options options = BaseOutputReader.Options.forMostlySilentProcess();
          // Keeps only the sleeping policy of the mostly-silent preset. splitToLines is
          // overridden, and every other option falls back to the base Options defaults.
          return new BaseOutputReader.Options() {
            @Override
            public BaseDataReader.SleepingPolicy policy() {
              return options.policy();
            }

            @Override
            public boolean splitToLines() {
              return false;
            }
          };
        }
      };
    }
    // $EXIT_CODE$ is left literal so that ProcessTerminatedListener substitutes the real exit code
    // when the process ends.
    String exitText = "\n" + GoBundle.message("go.execution.process.finished.with.exit.code", getProcessName(), "$EXIT_CODE$") + "\n";
    ProcessTerminatedListener.attach(processHandler, myConfiguration.getProject(), exitText);
    // Listener order on the handler: termination message, extension listeners, runtime-errors
    // listener, then listeners registered through addProcessListener.
    GoRunConfigurationExtensionsManager.getInstance()
      .attachExtensionsToProcess(myConfiguration, processHandler, myEnvironment.getRunnerSettings());
    processHandler.addProcessListener(getRuntimeErrorsListener());
    myProcessListeners.forEach(processHandler::addProcessListener);
    return processHandler;
  }

  @NotNull
  protected String getRunParameters() {
    // Macros in the configured parameter string are expanded before startProcess appends it to the
    // executor.
    return ProgramParametersConfigurator.expandMacros(myConfiguration.getParams());
  }

  @NotNull
  @Nls
  protected String getProcessName() {
    return isDebug() ? GoBundle.message("go.execution.debugger.process.name") : GoBundle.message("go.execution.application.process.name");
  }

  protected GoExecutor createRunExecutor() throws ExecutionException {
    // Run executors are patched as CommandLineType.RUN.
    return patchCommandLine(createCommonExecutor(), CommandLineType.RUN);
  }

  @NotNull
  protected GoExecutor patchCommandLine(@NotNull GoExecutor executor, @NotNull CommandLineType commandLineType) {
    // Each of the three patchers forwards to the extensions manager with the configuration, runner
    // settings, runner id, this state and the command-line type. The casts assume each patcher
    // receives the matching command-line type.
    return executor
      .withExecutorPatcher(
        () -> GoRunConfigurationExtensionsManager.getInstance().patchExecutor(
          myConfiguration, myEnvironment.getRunnerSettings(), executor, myEnvironment.getRunner().getRunnerId(), this, commandLineType))
      .withCommandLinePatcher(
        prop -> GoRunConfigurationExtensionsManager.getInstance().patchCommandLine(
          myConfiguration, myEnvironment.getRunnerSettings(), (GeneralCommandLine)prop, myEnvironment.getRunner().getRunnerId(), this, commandLineType)
      )
      .withTargetedCommandLinePatcher(
        (prop) -> GoRunConfigurationExtensionsManager.getInstance().patchCommandLine(
          myConfiguration, myEnvironment.getRunnerSettings(), (TargetedCommandLineBuilder)prop, myEnvironment.getRunner().getRunnerId(), this, commandLineType)
      );
  }

  @NotNull
  protected GoExecutor createCommonExecutor() throws ExecutionException {
    // getTargetEnvironmentRequest can throw here, so a missing named target fails executor
    // creation before anything runs.
    return GoExecutor.in(myConfiguration.getProject(), myModule)
      .withTargetEnvironmentRequest(getTargetEnvironmentRequest())
      .withWorkDirectory(myConfiguration.getWorkingDirectory())
      .withUserDefinedEnvironment(myConfiguration.getCustomEnvironment())
      .withPassParentEnvironment(myConfiguration.isPassParentEnvironment());
  }

  private static boolean useColoredHandler(@NotNull TargetEnvironment environment) {
    // Console-mode local environments are colored; environments running with a PTY are not.
    if (environment instanceof GoLocalEnvironmentRequest.GoLocalRemoteEnvironment &&
        ((GoLocalEnvironmentRequest.GoLocalRemoteEnvironment)environment).isConsoleMode()) {
      return true;
    }
    return !(environment instanceof TargetEnvironment.PtyTargetEnvironment) ||
           !((TargetEnvironment.PtyTargetEnvironment)environment).isWithPty();
  }

  @NotNull
  protected GoExecutor createDelveExecutor() throws ExecutionException {
    InetSocketAddress address = getDebugServerAddress();
    // Without a server address Delve has nowhere to listen, so this fails early with the state's
    // class name in the message.
    if (address == null) {
      throw new ExecutionException(
        GoBundle.message("go.execution.unknown.target.delve.socket.error", getClass().getSimpleName()));
    }
    // The Delve executor starts from the same common, extension-patched executor as a normal run,
    // and the run command is then replaced by dlv.
    GoExecutor dlvPatchedExecutor = patchCommandLine(createCommonExecutor(), CommandLineType.RUN);
    TargetEnvironmentRequest request = dlvPatchedExecutor.getTargetEnvironmentRequest();

    // The Delve binary is chosen for the request's target. When it is missing, the message names
    // the OS and architecture only when both are known.
    File dlv = GoRunUtil.dlv(request);
    if (!dlv.exists()) {
      String goOs = GoRunUtil.getTargetPlatform(request);
      String goArch = GoRunUtil.getTargetArch(request);
      String message = goOs != null && goArch != null ? GoBundle.message("go.execution.dlv.not.found.for", goOs, goArch)
                                                      : GoBundle.message("go.execution.dlv.not.found.for.target.platform");
      throw new ExecutionException(message);
    }

    if (dlv.exists() && !dlv.canExecute()) {
      //noinspection ResultOfMethodCallIgnored
      dlv.setExecutable(true, false);
    }
    @NonNls String message = "Start Delve debug process";
    String dlvAbsolutePath = dlv.getAbsolutePath();
    // Only local runs with a Delve binary other than the bundled one log the custom path and store
    // it in the environment's user data for DlvDebugProcess.
    if (request instanceof LocalTargetEnvironmentRequest && !FileUtil.filesEqual(dlv, GoRunUtil.getBundledDlv(null))) {
      message += ", custom Delve path: " + dlvAbsolutePath;
      myEnvironment.putUserData(DlvDebugProcess.CUSTOM_DELVE_PATH_KEY, dlvAbsolutePath);
    }
    LOG.info(message);

    // Printing Go environment variables is turned off for Delve. The listen argument is resolved
    // per target through DebugListenParameter, and headless API v2 flags are added.
    dlvPatchedExecutor
      .showGoEnvVariables(false)
      .withExePath(GoCommandLineParameter.path(dlvAbsolutePath))
      .withParameters(new DebugListenParameter(address))
      .withParameters("--headless=true", "--api-version=2", "--check-go-version=false", "--only-same-user=false");

    // The record-and-debug executor forces the rr backend. Otherwise the native backend is used
    // only when the dlv.native.backend system property is true, and by default no backend flag is
    // passed.
    if ("DlvRecordAndDebug".equals(myEnvironment.getExecutor().getId())) {
      dlvPatchedExecutor.withParameters("--backend=rr");
    }
    else if (SystemProperties.getBooleanProperty("dlv.native.backend", false)) {
      dlvPatchedExecutor.withParameters("--backend=native");
    }
    return dlvPatchedExecutor;
  }

  @NotNull
  protected ProcessListener getRuntimeErrorsListener() {
    return new GoRuntimeErrorsListener(myConfiguration.getProject(), true);
  }

  @Nullable
  @Override
  public <V> V getUserData(@NotNull Key<V> key) {
    return myUserData.getUserData(key);
  }

  @Override
  public <V> void putUserData(@NotNull Key<V> key, @Nullable V value) {
    myUserData.putUserData(key, value);
  }

  @Nullable
  public TargetEnvironmentRequest getTargetEnvironmentRequest() throws ExecutionException {
    // With run targets disabled this yields null. A named target must exist or this throws.
    // Without a name, the default target provider's configuration is used, or null when it has
    // none.
    if (RunTargetsEnabled.get()) {
      Project project = myEnvironment.getProject();
      String targetName = TargetEnvironmentConfigurations.getEffectiveTargetName(myConfiguration, project);
      if (targetName != null) {
        TargetEnvironmentConfiguration config = getTargetManager().getTargets().findByName(targetName);
        if (config == null) {
          throw new ExecutionException(GoBundle.message("go.execution.cannot.find.target.error", targetName));
        }
        return config.createEnvironmentRequest(project);
      } else {
        TargetEnvironmentConfiguration targetEnvironmentConfiguration =
          DefaultTargetEnvironmentProvider.getDefaultTargetEnvironment(project, myModule);
        return targetEnvironmentConfiguration != null ? targetEnvironmentConfiguration.createEnvironmentRequest(project) : null;
      }

    }
    return null;
  }

  @NotNull
  private TargetEnvironmentsManager getTargetManager() {
    return TargetEnvironmentsManager.getInstance(myEnvironment.getProject());
  }

  /**
   * Non-static so that prepare can publish the requested port into the enclosing state's
   * myDebugPortValue.
   */
  private class DebugListenParameter implements GoCommandLineParameter {

    private final InetSocketAddress myAddress;
    /**
     * Listen host for non-local targets, so Delve accepts connections on every interface.
     */
    private static final String ANY_IP = "0.0.0.0";
    /**
     * Set in prepare. Before prepare runs, the host part of the presentable string reads null.
     */
    private volatile String myTargetHost;

    DebugListenParameter(@NotNull InetSocketAddress address) {
      myAddress = address;
    }

    @Override
    public void prepare(@NotNull GoCommandLineSetup setup) {
      // Local targets listen on the given address, other targets listen on any interface
      myTargetHost = setup.getRequest() instanceof LocalTargetEnvironmentRequest
                     ? myAddress.getAddress().getHostAddress()
                     : ANY_IP;
      // The requested port is stored as a TargetValue, so its local and target sides can resolve
      // to different numbers.
      myDebugPortValue = setup.requestPort(myAddress.getPort());
    }

    @Override
    public TargetValue<String> toValue() {
      return new TargetValue<String>() {
        @Override
        public Promise<String> getLocalValue() {
          // The local side always listens on localhost with the locally resolved port, whatever
          // host prepare chose.
          return Objects.requireNonNull(myDebugPortValue).getLocalValue().then(port -> listen("localhost", port));
        }

        @Override
        public Promise<String> getTargetValue() {
          return Objects.requireNonNull(myDebugPortValue).getTargetValue().then(port -> listen(myTargetHost, port));
        }
      };
    }

    @NotNull
    @Override
    public String toPresentableString() {
      // Shows the originally requested port, not the resolved one, so it can differ from the
      // argument actually passed.
      return listen(myTargetHost, myAddress.getPort());
    }

    private String listen(String host, Integer port) {
      return "--listen=" + host + ":" + port;
    }
  }
}
