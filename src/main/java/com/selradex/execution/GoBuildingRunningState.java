/*
 * Prepares and runs Go configurations that compile a binary first and then launch it, either
 * directly or under Delve when debugging. The build side assembles the `go build` command: tool
 * parameters with macros expanded, module build tags, debug `-gcflags`, `CGO_CFLAGS` handling, and
 * whether the build runs on the host or on a remote/WSL target. Before `startProcess`, the caller
 * supplies the output path, the compilation exit code and an optional history listener through
 * setters. `startProcess` runs the binary only when the build succeeded and the file is
 * executable; otherwise it shows a placeholder process carrying the exit code.
 * `getBuildingWorkingDirectory` feeds the result key, the build executor, the content-root lookup
 * and the console filter, so all of them agree on one directory.
 */
package com.selradex.execution;

import com.selradex.GoNotifications;
import com.selradex.dlv.DlvSettings;
import com.selradex.dlv.DlvVm;
import com.selradex.execution.application.GoNopProcessHandler;
import com.selradex.execution.target.GoLanguageRuntimeType;
import com.selradex.i18n.GoBundle;
import com.selradex.project.GoModuleSettings;
import com.selradex.psi.impl.GoPackage;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoCommandLineParameter;
import com.selradex.util.GoExecutor;
import com.selradex.util.GoHistoryProcessListener;
import com.google.common.base.Suppliers;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.util.ProgramParametersConfigurator;
import com.intellij.execution.wsl.target.WslTargetEnvironmentRequest;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.execution.ParametersListUtil;
import com.intellij.util.net.NetUtils;
import com.intellij.util.ui.UIUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The bound ties the configuration type to a running state over the same T, so subclasses see
 * `myConfiguration` with their concrete configuration type.
 */
public abstract class GoBuildingRunningState<T extends GoBuildingRunConfiguration<? extends GoBuildingRunningState<T>>>
  extends GoRunningState<T> {
  /**
   * Project-level property flag: `shouldShowCgoCflagsWarning` reads it, and the "do not show"
   * action attached to the cgo warning sets it.
   */
  @NonNls private static final String SUPPRESS_CGO_CFLAGS_DEBUG_WARNING = "go.suppress.cgo_cflags.debug.warning";

  private static final Logger LOG = Logger.getInstance(GoBuildingRunningState.class);

  /**
   * A supplier of null means no built binary is known. For a buildable configuration,
   * `startProcess` then takes the placeholder branch, and `createRunExecutor` passes no exe path.
   */
  @NotNull protected Supplier<@Nullable String> myOutputFilePath = Suppliers.ofInstance(null);

  @Nullable private GoHistoryProcessListener myHistoryProcessHandler;
  @Nullable private InetSocketAddress myDebugAddress;
  /**
   * Starts at 0 and changes only through `setCompilationExitCode`. A nonzero value blocks running
   * the binary and triggers the build-failed notification when the process ends.
   */
  protected int myCompilationExitCode;

  public GoBuildingRunningState(@NotNull ExecutionEnvironment env, @NotNull Module module, @NotNull T configuration) {
    super(env, module, configuration);
  }

  public abstract @Nullable List<GoCommandLineParameter> getBuildingTarget();

  /**
   * Gathers every input that shapes the build into one key: class name, configuration name, target
   * arguments, tool parameters, debug flags, environment, parent-environment flag and directory.
   * Returns null when there is no target or the build is remote.
   */
  public @Nullable GoBuildResultKey getBuildResultKey() {
    List<GoCommandLineParameter> target = getBuildingTarget();
    if (target != null && !isBuildOnRemoteTarget()) {
      List<String> args = new ArrayList<>(ContainerUtil.map(target, GoCommandLineParameter::toPresentableString));
      // `getGoBuildParams` returns one already-joined string, so it is added as a single element,
      // while the debug flags below are added one per element.
      args.add(getGoBuildParams());
      Collections.addAll(args, getAdditionalBuildParams());
      return new GoBuildResultKey(getClass().getSimpleName(),
                                  myConfiguration.getName(),
                                  args,
                                  myConfiguration.getCustomEnvironment(),
                                  myConfiguration.isPassParentEnvironment(),
                                  getBuildingWorkingDirectory());
    }
    return null;
  }

  public GoExecutor createBuildExecutor() throws ExecutionException {
    String workingDirectory = getBuildingWorkingDirectory();
    GoExecutor goExecutor = patchCommandLine(createBuildExecutorInner().withWorkDirectory(workingDirectory),
                                             CommandLineType.BUILD);
    // Local builds drop any target request so the command runs on the host.
    if (!isBuildOnRemoteTarget()) {
      goExecutor.withTargetEnvironmentRequest(null);
    }
    else {
      String rootDirPath = myConfiguration.getRootDirectory();
      if (rootDirPath != null) {
        VirtualFile rootDir = LocalFileSystem.getInstance().findFileByPath(rootDirPath);
        if (rootDir != null) {
          VirtualFile root = getContentRoot();
          // The root directory is mounted only when there is no content root or when it strictly
          // contains the content root. For example, root `/p` with content root `/p/svc` is
          // mounted, but a root equal to the content root is not, because the third argument makes
          // the check strict.
          if (root == null || VfsUtilCore.isAncestor(rootDir, root, true)) {
            goExecutor.withRootDirectory(GoCommandLineParameter.path(rootDirPath)
                                           .withVolumeDescriptor(
                                             GoLanguageRuntimeType.PROJECT_SOURCES_VOLUME));
          }
        }
      }
    }

    if (isDebug()) {
      String customCgoCflags = getCgoCflags();
      // When debugging and the user set no `CGO_CFLAGS`, `-O0 -g` is injected so cgo code is built
      // unoptimized and with debug info.
      if (customCgoCflags == null) {
        goExecutor.withExtraEnvironment(
          ContainerUtil.newHashMap(Couple.of("CGO_CFLAGS", "-O0 -g")));
      }
      else {
        DlvVm.LOG.debug(String.format("Executable was built with CGO_CFLAGS=%s, cgo code could be optimized.", customCgoCflags));
        if (shouldShowCgoCflagsWarning()) {
          goExecutor.withProcessListener(new ProcessAdapter() {
            @Override
            public void processTerminated(@NotNull ProcessEvent event) {
              // Warns only after a successful build and only when the user's flags lack `-g` or
              // `-O0`. For example, `-O2 -g` has no `-O0`, so the warning appears.
              if (event.getExitCode() == 0 && (!containsOption(customCgoCflags, "-g") || !containsOption(customCgoCflags, "-O0"))) {
                Project project = myEnvironment.getProject();
                GoNotifications.getGeneralGroup().createNotification(
                    GoBundle.message("go.notification.cgo.optimizations.are.not.disabled"), MessageType.WARNING)
                  .addAction(new GoBuildingRunner.GoDoNotShowNotificationAction(project, SUPPRESS_CGO_CFLAGS_DEBUG_WARNING))
                  .notify(project);
              }
            }
          });
        }
      }
    }

    return goExecutor.withParameterString(getGoBuildParams());
  }

  @Override
  protected @NotNull GoExecutor createCommonExecutor() throws ExecutionException {
    // A null content root yields a null root directory parameter for the common executor.
    GoCommandLineParameter workDirectory =
      ObjectUtils.doIfNotNull(getContentRoot(), it ->
        GoCommandLineParameter.path(it.getPath()).withVolumeDescriptor(GoLanguageRuntimeType.PROJECT_SOURCES_VOLUME));
    return super.createCommonExecutor().withRootDirectory(workDirectory);
  }

  protected @Nullable VirtualFile getContentRoot() {
    // A read action wraps this because `ProjectFileIndex` is queried; a directory missing from the
    // local file system gives null.
    return ReadAction.compute(() -> {
      return ObjectUtils.doIfNotNull(LocalFileSystem.getInstance().findFileByPath(getBuildingWorkingDirectory()),
                                     file -> ProjectFileIndex.getInstance(myConfiguration.getProject()).getContentRootForFile(file));
    });
  }

  private boolean isBuildOnRemoteTarget() {
    // A WSL SDK counts as a remote build even when the configuration does not ask for one.
    return myConfiguration.isBuildOnRemoteTarget() ||
           GoWslUtil.isInWsl(GoSdkService.getInstance(myEnvironment.getProject()).getSdk(myModule));
  }

  private boolean shouldShowCgoCflagsWarning() {
    return !PropertiesComponent.getInstance(myEnvironment.getProject()).getBoolean(SUPPRESS_CGO_CFLAGS_DEBUG_WARNING);
  }

  private static boolean containsOption(@NotNull String flags, @NotNull String option) {
    // Matches the option when it is followed by a space or ends the string. For example, in `-O0
    // -g` both `-O0` and `-g` match, but `-g3` does not match `-g`.
    return flags.contains(option + " ") || flags.endsWith(option);
  }

  private @Nullable String getCgoCflags() {
    // The parent environment is consulted only when it is passed through, and a custom
    // `CGO_CFLAGS` entry always wins over it.
    String parentCflags = myConfiguration.isPassParentEnvironment() ? EnvironmentUtil.getEnvironmentMap().get("CGO_CFLAGS") : null;
    return myConfiguration.getCustomEnvironment().getOrDefault("CGO_CFLAGS", parentCflags);
  }

  protected abstract GoExecutor createBuildExecutorInner() throws ExecutionException;

  @SuppressWarnings("SameReturnValue")
  public boolean isBuildable() {
    return getConfiguration().isBuildable();
  }

  public @NotNull String getGoBuildParams() {
    @NotNull List<String> parameters =
      ParametersListUtil.parse(ProgramParametersConfigurator.expandMacros(myConfiguration.getGoToolParams()), false, true);
    // Adds `-tags` with the module's custom flags joined by spaces, unless the parameters already
    // carry a tags option. Empty custom flags add nothing.
    if (myModule != null && myConfiguration.isUseCustomBuildTags() && !GoRunUtil.hasTagsParameter(parameters)) {
      String params = StringUtil.join(GoModuleSettings.getInstance(myModule).getBuildTargetSettings().customFlags, " ");
      if (!params.isEmpty()) {
        parameters.add("-tags");
        parameters.add(params);
      }
    }
    // When debugging with transitive rebuild enabled and required by the SDK, the install
    // parameter is filtered out of the result.
    if (isDebug() && DlvSettings.getInstance().rebuildTransitivePackages &&
        GoSdkService.getInstance(myEnvironment.getProject()).getSdk(myModule).requiredTransitivePackagesRebuildOnDebug()) {
      return GoRunUtil.filterOutInstallParameter(parameters);
    }
    return ParametersListUtil.join(parameters);
  }

  public @NonNls String @NotNull [] getAdditionalBuildParams() {
    if (isDebug()) {
      GoSdk sdk = GoSdkService.getInstance(myEnvironment.getProject()).getSdk(myModule);
      // Pattern-based SDKs use `all=-N -l`, which disables optimization and inlining for every
      // package. Older SDKs apply `-N -l` to the main package only, adding `-a` to force a full
      // rebuild when the transitive-rebuild setting and the SDK call for it.
      if (sdk.supportsPatternBasedCachingStrategy()) {
        return new String[]{"-gcflags", "all=-N -l"};
      }
      if (DlvSettings.getInstance().rebuildTransitivePackages && sdk.requiredTransitivePackagesRebuildOnDebug()) {
        return new String[]{"-gcflags", "-N -l", "-a"};
      }
      else {
        return new String[]{"-gcflags", "-N -l"};
      }
    }
    else {
      return ArrayUtil.EMPTY_STRING_ARRAY;
    }
  }

  public void setOutputFilePath(@NotNull Supplier<String> outputFilePath) {
    // Memoized, so the supplier runs at most once even though `startProcess` and
    // `createRunExecutor` call `get()` several times.
    myOutputFilePath = Suppliers.memoize(outputFilePath::get);
  }

  public void setOutputFilePath(final @Nullable String outputFilePath) {
    setOutputFilePath(Suppliers.ofInstance(outputFilePath));
  }

  public void setHistoryProcessHandler(@Nullable GoHistoryProcessListener historyProcessHandler) {
    myHistoryProcessHandler = historyProcessHandler;
  }

  @Override
  public @NotNull InetSocketAddress getDebugServerAddress() {
    // The address is computed lazily and reused afterwards. If resolving or port lookup fails, the
    // error is logged and the field stays null, so the next call tries again.
    if (myDebugAddress == null) {
      try {
        InetAddress localhost = resolveLocalAddress();
        myDebugAddress = new InetSocketAddress(localhost, NetUtils.findAvailableSocketPort());
      }
      catch (UnknownHostException e) {
        DlvVm.LOG.warn("Cannot resolve localhost", e);
      }
      catch (IOException e) {
        DlvVm.LOG.warn("Cannot find free port", e);
      }
    }
    return myDebugAddress;
  }

  private InetAddress resolveLocalAddress() throws UnknownHostException {
    TargetEnvironmentRequest targetEnvironmentRequest;
    try {
      targetEnvironmentRequest = getTargetEnvironmentRequest();
    }
    catch (ExecutionException ignored) {
      targetEnvironmentRequest = null;
    }
    // IPv6 is chosen only for a WSL target with the registry flag on. A failure to obtain the
    // target request counts as non-WSL.
    boolean ipv6 = targetEnvironmentRequest instanceof WslTargetEnvironmentRequest &&
                   Boolean.TRUE.equals(Registry.is("go.debugger.prefer.ipv6.for.wsl.run.target"));
    return GoRunUtil.resolveLocalAddress(ipv6);
  }

  public void setCompilationExitCode(int compilationExitCode) {
    myCompilationExitCode = compilationExitCode;
  }

  @Override
  protected @Nullable ConsoleView createConsole(@NotNull Executor executor, @NotNull ProcessHandler processHandler)
    throws ExecutionException {
    final ConsoleView console = createConsoleInner(executor, processHandler);
    // The filter and history listener are applied on the UI thread. A `GoConsoleFilter` bound to
    // the build directory's URL is added only when that directory differs from the configured
    // working directory.
    if (myHistoryProcessHandler != null && console != null) {
      UIUtil.invokeLaterIfNeeded(() -> {
        String workingDirectory = getBuildingWorkingDirectory();
        if (!workingDirectory.equals(myConfiguration.getWorkingDirectory())) {
          String url = VfsUtilCore.pathToUrl(workingDirectory);
          console.addMessageFilter(new GoConsoleFilter(myConfiguration.getProject(), myModule, url));
        }
        myHistoryProcessHandler.apply(console);
      });
    }
    return console;
  }

  public @NotNull String getBuildingWorkingDirectory() {
    // `DIRECTORY` uses its path. `PACKAGE` picks the package directory nearest the working
    // directory by `GoPathProximityComparator`. `FILE` uses the parent of the first file. If any
    // lookup fails, or for other kinds, the configured working directory is used.
    switch (myConfiguration.getKind()) {
      case DIRECTORY:
        return myConfiguration.getDirectoryPath();
      case PACKAGE:
        Optional<VirtualFile> min = StreamEx.of(myConfiguration.getContextPackages())
          .flatCollection(GoPackage::getDirectories)
          .min(new GoPathProximityComparator(myConfiguration.getWorkingDirectory()));
        if (min.isPresent()) return min.get().getPath();
        break;
      case FILE:
        String filePath = ContainerUtil.getFirstItem(myConfiguration.getFilePaths());
        VirtualFile virtualFile = filePath != null ? LocalFileSystem.getInstance().findFileByPath(filePath) : null;
        if (virtualFile != null && virtualFile.getParent() != null) {
          return virtualFile.getParent().getPath();
        }
        break;
      default:
        break;
    }
    return myConfiguration.getWorkingDirectory();
  }

  protected @Nullable ConsoleView createConsoleInner(@NotNull Executor executor, @NotNull ProcessHandler processHandler)
    throws ExecutionException {
    return super.createConsole(executor, processHandler);
  }

  @Override
  public @NotNull ProcessHandler startProcess() throws ExecutionException {
    ProcessHandler processHandler;

    // The real process starts when the configuration is not buildable, or when the build exited 0,
    // the configuration is runnable, and the output path exists and is executable. Every other
    // case gets a placeholder handler that reports the compilation exit code.
    if (!isBuildable() || myCompilationExitCode == 0 && myConfiguration.isRunnable() && myOutputFilePath.get() != null
                          && new File(Objects.requireNonNull(myOutputFilePath.get())).canExecute()) {
      processHandler = super.startProcess();
    }
    else {
      processHandler = new GoNopProcessHandler(myCompilationExitCode);

      String message = "\n" +
                       GoBundle.message("go.execution.compilation.finished.with.exit.code") +
                       "\n";
      // Extra explanation for the case where the build succeeded and a path is known but the file
      // could not be executed.
      if (myCompilationExitCode == 0 && myConfiguration.isRunnable() && myOutputFilePath.get() != null) {
        message += "\n" +
                   GoBundle.message("go.execution.compiled.binary.cannot.be.executed") +
                   "\n";
      }

      if (myCompilationExitCode == 0 && myConfiguration.isRunnable()) {
        LOG.debug("Build result had not been downloaded from target: ");
      }
      ProcessTerminatedListener.attach(processHandler, myConfiguration.getProject(), message);
    }
    // Attached to both branches. An stderr line reporting that `lldb-server` could not launch
    // prompts the install notice, and a nonzero compilation code produces the build-failed notice
    // on termination.
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        String text = event.getText();
        if (text == null) return;
        if (outputType == ProcessOutputTypes.STDERR &&
            text.startsWith("could not launch process") &&
            text.contains("\"lldb-server\"")) {
          show();
        }
      }

      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        if (myCompilationExitCode != 0) {
          showBuildFailedNotification();
        }
      }
    });
    return processHandler;
  }

  private void showBuildFailedNotification() {
    // Deferred to the application thread and skipped if the project was disposed meanwhile, since
    // termination can arrive after the project closes.
    ApplicationManager.getApplication().invokeLater(() -> {
      Project project = myEnvironment.getProject();
      if (!project.isDisposed()) {
        // Debug sessions report into the debug group and ordinary runs into the execution group.
        NotificationGroup notificationGroup = isDebug() ? GoNotifications.getDebugGroup() : GoNotifications.getExecutionGroup();
        GoRunUtil.showNotification(GoBundle.message("go.execution.compilation.failed.notification.title"),
                        "",
                        NotificationType.ERROR,
                        notificationGroup,
                        project);
      }
    });
  }

  private void show() {
    ApplicationManager.getApplication().invokeLater(() -> {
      Project project = myEnvironment.getProject();
      if (!project.isDisposed()) {
        GoRunUtil.showNotification("", GoBundle.message("go.execution.install.lldb.notification.text"), NotificationType.ERROR,
                        GoNotifications.getDebugGroup(), project);
      }
    });
  }

  @Override
  protected GoExecutor createRunExecutor() throws ExecutionException {
    GoCommandLineParameter exePath =
      ObjectUtils.doIfNotNull(myOutputFilePath.get(),
                              it -> GoCommandLineParameter.path(it)
                                .withVolumeDescriptor(GoLanguageRuntimeType.COMPILED_EXECUTABLES_VOLUME));
    // In debug mode with a known binary, the command is `exec <binary> --`, where `--` separates
    // Delve's own options from the program's arguments. Otherwise the plain runner is used with Go
    // environment display off and a possibly null exe path.
    GoExecutor goExecutor = isDebug() && exePath != null
                            ? createDelveExecutor()
                              .withParameters(
                                GoCommandLineParameter.string("exec"),
                                exePath,
                                GoCommandLineParameter.string("--"))
                            : super.createRunExecutor()
                              .showGoEnvVariables(false)
                              .withExePath(exePath);


    // `sudo` wraps the whole command, including Delve when debugging.
    return myConfiguration.isRunWithSudo() ? goExecutor.withSudo() : goExecutor;
  }

  @Override
  public @NotNull Module getModule() {
    // Narrows the inherited nullable module: a null module fails here with a
    // `NullPointerException` instead of later.
    return Objects.requireNonNull(super.getModule());
  }
}
