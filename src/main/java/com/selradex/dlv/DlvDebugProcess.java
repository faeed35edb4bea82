/*
 * Drives a Delve debug server for the platform debugger. Each DlvRequest goes through send, which
 * hands it to the connected DlvVm's command processor, and each stop or step result is a
 * DebuggerState passed through consumeDebuggerState to myStateConsumer. Once the connection
 * reports CONNECTED, one initialisation chain runs in order: it halts the program, checks the
 * target Go version, reads the recording and multi-client flags, builds a path converter when
 * needed, then sets breakpoints and resumes. Breakpoint edits, steps and run-to-position wait
 * their turn on the myCommandInProgress chain through pauseIfNeededAndProcess, which halts a
 * running program around each task. The shared myComplexCommandIsInProcess flag marks
 * multi-request exchanges, and checkCanPerformCommands refuses user commands while that flag is
 * set or a thread dump runs.
 */
package com.selradex.dlv;

import com.selradex.GoOsManager;
import com.selradex.dlv.attach.GoLocalAttachDebuggerRunner;
import com.selradex.dlv.breakpoint.DlvBreakpointProperties;
import com.selradex.dlv.breakpoint.DlvBreakpointType;
import com.selradex.dlv.breakpoint.DlvErrorBreakpointType;
import com.selradex.dlv.dump.DlvThreadDump;
import com.selradex.dlv.location.DlvPositionConverter;
import com.selradex.dlv.location.DlvPositionConverterFactory;
import com.selradex.dlv.protocol.DlvApi;
import com.selradex.dlv.protocol.DlvRequest;
import com.selradex.dlv.replay.DlvRecordAndReplayRunner;
import com.selradex.execution.DlvRemoteDebugDisconnectOption;
import com.selradex.execution.GoRemoteDebugConfigurationType;
import com.selradex.execution.GoRunConfigurationBase;
import com.selradex.execution.GoRunUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.statistics.GoDebuggerUsageCollector;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Anchor;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.Constraints;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DoNotAskOption;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Consumer;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.socketConnection.ConnectionStatus;
import com.intellij.xdebugger.DefaultDebugProcessHandler;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.impl.XDebugSessionImpl;
import com.intellij.xdebugger.impl.XDebuggerManagerImpl;
import com.intellij.xdebugger.impl.ui.DebuggerUIUtil;
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;
import org.jetbrains.debugger.ExecutionStackView;
import org.jetbrains.debugger.ProcessHandlerWrapper;
import org.jetbrains.debugger.RejectErrorReporter;
import org.jetbrains.debugger.StepAction;
import org.jetbrains.debugger.Vm;
import org.jetbrains.debugger.connection.RemoteVmConnection;
import org.jetbrains.debugger.connection.VmConnection;

/**
 * As a Disposable, dispose only clears the main file location. stopAsync disposes the process
 * itself, and its Disposer.isDisposed check makes later stop calls return at once.
 */
public final class DlvDebugProcess extends XDebugProcess implements Disposable {
  public static final String MIN_SUPPORTED_GO_VERSION = "1.10";
  public static final Key<String> CUSTOM_DELVE_PATH_KEY = Key.create("go.debugger.custom.delve.path");
  /**
   * Parsed once when the class loads. requireNonNull makes class initialisation fail if the
   * constant cannot be parsed. checkGoVersion uses this value to choose between a warning and an
   * error.
   */
  private final static DlvGoVersion MIN_SUPPORTED_GO_VERSION_GOLAND = Objects.requireNonNull(DlvGoVersion.parse(MIN_SUPPORTED_GO_VERSION));
  @NonNls private static final String STOP_RECORDING_HREF = "#stoprecording";
  /**
   * Upper bound in milliseconds that stopAsync waits for the debuggee's process handler after
   * sending Detach.
   */
  private static final long KILL_DELAY_MS = 3000;
  private static final DlvGoVersion STEP_OUT_FROM_METHOD_VERSION = Objects.requireNonNull(DlvGoVersion.parse("1.14"));
  /**
   * Stop reason used on macOS. send rewrites a plain "bad access" error to this text, and
   * isErrorBreakpoint treats it as an error stop.
   */
  private static final String NIL_DEREFERENCE_ERROR = "bad access: nil dereference";
  private final DlvEditorsProvider myEditorsProvider = new DlvEditorsProvider();
  private final VmConnection<?> myConnection;
  @Nullable private final ExecutionResult myExecutionResult;
  private final DlvSmartStepIntoHandler mySmartStepIntoHandler;
  /**
   * A single handler for DlvBreakpointType line breakpoints. getBreakpointHandlers hands it out
   * only while the connection is up.
   */
  private final XBreakpointHandler<?>[] myBreakpointHandlers = new XBreakpointHandler[]{new MyBreakpointHandler()};
  /**
   * Makes the initialisation chain run at most once. Both the stateChanged listener and the direct
   * connected() check in checkCanInitBreakpoints can start it.
   */
  private final AtomicBoolean myBreakpointsInitiated = new AtomicBoolean();
  /**
   * Stays false until the first breakpoint registration pass is queued and processed. While false,
   * needToHalt returns false, so those registrations are sent without halting the program.
   */
  private final AtomicBoolean myBreakpointsInitFinished = new AtomicBoolean();
  /**
   * True while a multi-request exchange runs: the prepare step, a halt around queued work, a
   * thread dump, or stopping. checkCanPerformCommands rejects user commands while it is set.
   */
  final AtomicBoolean myComplexCommandIsInProcess = new AtomicBoolean();
  /**
   * While true, needToHalt returns false, so queued work is sent without first halting the
   * program.
   */
  final AtomicBoolean myConsumingState = new AtomicBoolean();
  /**
   * Tail of the queue of serialized work. It starts resolved, so the first task queued by
   * pauseIfNeededAndProcess runs at once.
   */
  private final AtomicReference<Promise<?>> myCommandInProgress = new AtomicReference<>(Promises.resolvedPromise());
  /**
   * Maps each IDE breakpoint to the id Delve assigned to it. Entries are added when a create
   * succeeds and removed on unregister. clearBreakpoints also clears every id left in the map.
   */
  final Map<XBreakpoint<DlvBreakpointProperties>, Integer> myBreakpoints = new ConcurrentHashMap<>();
  private final AtomicBoolean myShutdownStarted = new AtomicBoolean();
  private final boolean myRemote;
  /**
   * One permit, so only one thread dump runs at a time. A count of zero available permits is how
   * isThreadDumpInProgress detects a running dump.
   */
  private final Semaphore myThreadDumpSemaphore = new Semaphore(1);
  /**
   * Incremented once per dump; its value becomes that dump's name.
   */
  private final AtomicInteger myThreadDumpCount = new AtomicInteger();
  private final String myUnknownFunctionName;
  /**
   * Holds the last dump that completed or was cancelled with partial data. It is passed to the
   * next DlvThreadDump as its predecessor.
   */
  private final AtomicReference<DlvThreadDump> myLastDump = new AtomicReference<>();
  private final AtomicReference<DlvThreadDump> myLastSelectedDump = new AtomicReference<>();
  /**
   * myRecorded, mySupportReverseExecution, myMultiClient and myAttachedToExistingProcess are
   * filled by retrieveRemoteProperties. The last two are only queried for remote sessions; local
   * sessions keep false.
   */
  private volatile boolean myRecorded;
  private volatile boolean mySupportReverseExecution;
  private volatile boolean myMultiClient;
  private volatile boolean myAttachedToExistingProcess;
  /**
   * Non-null only for remote sessions or builds with -trimpath. When set, findFile and
   * getDebuggerPath map every path through it instead of using local paths directly.
   */
  private volatile DlvPositionConverter myPositionConverter;
  /**
   * First location Delve returns for main.main, or null if the lookup failed or returned nothing.
   * getMainFile and getMainPackageScope derive from it.
   */
  private volatile DlvApi.Location myMainFileLocation;
  private final DlvValueRenderers myRenderers = new DlvValueRenderers();
  volatile boolean myShowThreads;
  /**
   * When true, stopAsync skips the halt, and getThreadDump returns null without contacting the
   * server.
   */
  volatile boolean myProcessExited;
  volatile DlvBreakpointReachedCallback myBreakpointReachedCallback;
  /**
   * Set in the constructor when the session was started by the record-and-replay runner. stopAsync
   * then only detaches, and the status message offers a link to stop recording.
   */
  volatile boolean myRecordingInProgress;
  private volatile InetSocketAddress myAddress;
  private volatile DlvGoVersion myGoVersion;
  /**
   * Any value of zero or less, including the initial -1, makes getGoroutineWithStackPackSize fall
   * back to GOROUTINES_WITH_STACK_PACK_SIZE.
   */
  private volatile int myGoroutineWithStackPackSize = -1;
  private final DlvSymbolPrettier mySymbolPrettier;
  /**
   * Page size for ListGoroutines when searching for one goroutine by id.
   */
  static final int DEFAULT_GOROUTINE_PACK_SIZE = 10000;
  private static final int GOROUTINES_WITH_STACK_PACK_SIZE = 1000;
  /**
   * Execution stack the user had selected just before a resume. continueVm switches Delve to it
   * first, so the step applies to that goroutine.
   */
  private volatile DlvSuspendContext.DlvExecutionStack myStackSelectedInUi = null;
  /**
   * All debugger states pass through this single function, whether they come from commands, steps
   * or re-requested state.
   */
  @NotNull private final Function<DlvApi.DebuggerState, Promise<Void>> myStateConsumer = new DlvDebugProcessClosure3(this);

  public DlvDebugProcess(@NotNull XDebugSession session, @NotNull VmConnection<?> connection, @Nullable ExecutionResult er, boolean remote) {
    super(session);
    myConnection = connection;
    myExecutionResult = er;
    mySmartStepIntoHandler = new DlvSmartStepIntoHandler(session);
    myRemote = remote;

    // Captures the UI-selected stack before the platform resumes. By the time continueVm runs, the
    // session's current stack may already have been reset.
    session.addSessionListener(new XDebugSessionListener() {
      @Override
      public void beforeSessionResume() {
        saveStackSelectedInUi();
      }
    });
    // The runner can only be read from the XDebugSessionImpl execution environment, so other
    // session types never start in recording mode.
    if (session instanceof XDebugSessionImpl) {
      ExecutionEnvironment env = ((XDebugSessionImpl)session).getExecutionEnvironment();
      if (env != null && env.getRunner() instanceof DlvRecordAndReplayRunner) {
        myRecordingInProgress = true;
      }
    }
    myUnknownFunctionName = GoBundle.message("go.debugger.unknown.function.name");
    mySymbolPrettier = new DlvSymbolPrettier(session);
    // The platform pause action is enabled; startPausing handles it.
    session.setPauseActionSupported(true);
  }

  public boolean isShowThreads() {
    return myShowThreads;
  }

  /**
   * Re-requests the current state so that the views are rebuilt with the new thread-display
   * setting.
   */
  public void setShowThreads(boolean showThreads) {
    myShowThreads = showThreads;
    consumeDebuggerState();
  }

  /**
   * Fetches the current state from Delve and feeds it to the state consumer. A failure is only
   * logged at info level.
   */
  private void consumeDebuggerState() {
    send(new DlvRequest.State()).thenAsync(response -> consumeDebuggerState(response)).onError(DlvVm.LOG::info);
  }

  @NotNull
  Promise<Void> consumeDebuggerState(@NotNull DlvApi.DebuggerState state) {
    // Wrapping the state in a resolved promise lets myStateConsumer run inside the promise chain,
    // so callers always get a Promise, even for a state they already hold.
    Promise<Void> promise = Promises.resolvedPromise(state).thenAsync(myStateConsumer::apply);
    return promise;
  }

  @NotNull
  Promise<Void> consumeStateWithError(@NotNull String message) {
    // Fetches a fresh state and overwrites its err field with the given message before consuming
    // it. The failure then shows as the stop reason for the current position.
    Promise<Void> promise = send(new DlvRequest.State()).thenAsync(s -> {
      s.err = message;
      return consumeDebuggerState(s);
    });

    return promise;
  }

  @Nullable
  public VirtualFile findFile(@Nullable DlvApi.Location location) {
    return findFile(location != null ? location.file : null);
  }

  @Nullable
  public VirtualFile findFile(@Nullable String remotePath) {
    if (StringUtil.isEmpty(remotePath)) return null;
    DlvPositionConverter positionConverter = myPositionConverter;
    if (positionConverter != null) {
      return positionConverter.toLocalFile(remotePath);
    }
    VirtualFile result = LocalFileSystem.getInstance().findFileByPath(remotePath);
    if (result != null) return result;
    // on Windows, map paths under the default Go root to the local SDK
    if (GoOsManager.isWindows()) {
      Project project = getSession().getProject();
      // A disposed project must not be queried, so GoSdk.NULL is used instead of asking the SDK
      // service.
      GoSdk sdk = !project.isDisposed() ? GoSdkService.getInstance(project).getSdk(DlvUtil.getModule(getSession())) : GoSdk.NULL;
      if (sdk.isValid()) {
        String newUrl = StringUtil.replaceIgnoreCase(remotePath, "c:/go", sdk.getHomeUrl());
        return VirtualFileManager.getInstance().findFileByUrl(newUrl);
      }
    }
    return null;
  }

  @Nullable
  public VirtualFile getMainFile() {
    return findFile(myMainFileLocation);
  }

  public void connect(@NotNull InetSocketAddress address) {
    // Only a RemoteVmConnection can open a socket, and only from NOT_CONNECTED. A second call or a
    // non-remote connection throws IllegalStateException.
    if (!(myConnection instanceof RemoteVmConnection)) {
      throw new IllegalStateException(GoBundle.message("go.debugger.cannot.connect.non.remote"));
    }
    if (myConnection.getState().getStatus() != ConnectionStatus.NOT_CONNECTED) {
      throw new IllegalStateException(GoBundle.message("go.debugger.cannot.connect.twice"));
    }
    // Remembered so that getCurrentStateMessage can show the address while the connection is
    // pending.
    myAddress = address;
    DlvVm.LOG.debug("Open connection to " + address);
    ((RemoteVmConnection)myConnection).open(address).onError(err -> {
      final String reason = err.getMessage();
      DlvVm.LOG.debug("Connection to " + address + " failed", err);
      // Failures that arrive after stopAsync has begun are expected and shown to no one. The
      // session is stopped in either case.
      if (!myShutdownStarted.get()) {
        showNotification(getSession().getProject(),
                         NotificationType.WARNING,
                         StringUtil.isEmpty(reason)
                         ? GoBundle.message("go.debugger.connection.failed.generic.message", address)
                         : reason);
      }
      getSession().stop();
    });
  }

  public boolean supportsReverseExecution() {
    return mySupportReverseExecution;
  }

  @NotNull
  @Override
  protected ProcessHandler doGetProcessHandler() {
    // When the execution result provides a handler, it is wrapped so that its lifecycle follows
    // this process. Otherwise a default handler is created that destroys silently when closed.
    final ProcessHandler handler = myExecutionResult != null ? myExecutionResult.getProcessHandler() : null;
    return handler == null
           ? new DefaultDebugProcessHandler() {
             @Override
             public boolean isSilentlyDestroyOnClose() {
               return true;
             }
           }
           : new ProcessHandlerWrapper(this, handler);
  }

  /**
   * && binds tighter than ||, so this is true when the breakpoint is non-null and is an error
   * breakpoint, or on macOS when the error text equals the nil-dereference message, whatever the
   * breakpoint.
   */
  static boolean isErrorBreakpoint(@Nullable DlvApi.Breakpoint point, @Nullable String error) {
    return point != null && DlvErrorBreakpointType.isErrorBreakpoint(point) ||
           SystemInfo.isMac && NIL_DEREFERENCE_ERROR.equals(error);
  }

  @Nullable
  private DlvCommandProcessor getProcessor() {
    // tryCast yields null when the connection has no VM yet or holds a non-Delve VM. send then
    // rejects.
    DlvVm v = ObjectUtils.tryCast(myConnection.getVm(), DlvVm.class);
    return v != null ? v.getCommandProcessor() : null;
  }

  @NotNull
  <T> Promise<T> send(@NotNull final DlvRequest<T> request) {
    final DlvCommandProcessor processor = getProcessor();
    // The request is never sent, so its buffer is released here before returning a rejected
    // promise.
    if (processor == null) {
      request.getBuffer().release();
      return Promises.rejectedPromise();
    }
    return processor
      .send(request)
      .onError(t -> {
        final @NonNls String message = t.getMessage();

        if (isConditionEvaluationFailed(message)) {
          consumeStateWithError(message);
        }
        else {
          // on macOS a nil dereference may be reported as plain "bad access"
          if (SystemInfo.isMac && "bad access".equals(message)) {
            consumeStateWithError(NIL_DEREFERENCE_ERROR);
          }
          else {
            DlvVm.LOG.info(t);
          }
        }
      });
  }

  /**
   * Delve error prefixes that mean a breakpoint condition could not be evaluated, could not be
   * read, or did not produce a boolean.
   */
  private static boolean isConditionEvaluationFailed(@NonNls @Nullable String s) {
    return s != null &&
           (s.startsWith("error evaluating expression:") || s.startsWith("condition expression unreadable:") || s.startsWith("condition expression not boolean"));
  }

  @Override
  public XBreakpointHandler<?> @NotNull [] getBreakpointHandlers() {
    final ConnectionStatus status = myConnection.getState().getStatus();
    switch (status) {
      case DISCONNECTED:
      case DETACHED:
      case CONNECTION_FAILED:
        return XBreakpointHandler.EMPTY_ARRAY;
      default:
        return myBreakpointHandlers;
    }
  }

  @Override
  @NotNull
  public ExecutionConsole createConsole() {
    final ExecutionResult executionResult = myExecutionResult;
    return executionResult == null ? super.createConsole() : executionResult.getExecutionConsole();
  }

  @Override
  public void dispose() {
    myMainFileLocation = null;
  }

  /**
   * Returning false tells the platform not to initialise breakpoints on its own. setAndResume
   * calls session.initBreakpoints once the init chain reaches that point. The listener starts
   * initialisation on CONNECTED. On a DISCONNECTED status while no shutdown is in progress, it
   * warns and stops the session. It rebuilds the views on every state change.
   */
  public boolean checkCanInitBreakpoints() {
    myConnection.stateChanged(connectionState -> {
      String statusText = connectionState.getStatus().getStatusText();
      String msg = connectionState.getMessage();
      // The message is appended in parentheses only when it differs from the status text.
      String details = msg.equals(statusText) ? "" : (" (" + msg + ")");
      DlvVm.LOG.debug("Connection state changed: status=" + statusText + details);

      if (connectionState.getStatus() == ConnectionStatus.CONNECTED) {
        initBreakpointHandlersAndSetBreakpoints();
      }
      else if (myConnection.getState().getStatus() == ConnectionStatus.DISCONNECTED &&
               !myShutdownStarted.get()) {
        showNotification(getSession().getProject(), NotificationType.WARNING,
                         GoBundle.message("go.debugger.disconnected.unexpectedly"));
        if (!getSession().isStopped()) {
          getSession().stop();
        }
      }
      getSession().rebuildViews();
      return null;
    });
    // Covers a connection that became CONNECTED before the listener was added.
    // myBreakpointsInitiated stops a double start if both paths fire.
    if (connected()) {
      initBreakpointHandlersAndSetBreakpoints();
    }
    return false;
  }

  private void initBreakpointHandlersAndSetBreakpoints() {
    if (!myBreakpointsInitiated.compareAndSet(false, true)) {
      return;
    }
    DlvVm.LOG.debug("Init debug session");
    Vm vm = myConnection.getVm();
    assert vm != null : "Vm should be initialized";

    // Each step is a thenAsync, so a rejection skips every later step. For example, an unsupported
    // Go version rejects in checkGoVersion, and breakpoints are never set.
    // retrieveRemoteProperties must come before initBreakpoints because isCoreDump reads the flags
    // it sets.
    runInBackground(() -> {
      prepareDelveForInit()
        .thenAsync(__ -> checkGoVersion())
        .thenAsync(__ -> retrieveRemoteProperties())
        .thenAsync(__ -> initPositionConverter())
        .thenAsync(__ -> initBreakpoints());
    });
  }

  @NotNull
  private Promise<?> initBreakpoints() {
    // A core dump cannot run, so no breakpoints are sent. The process only marks initialisation
    // done and shows the state where the dump stopped.
    if (isCoreDump()) {
      myBreakpointsInitFinished.set(true);
      consumeDebuggerState();
    }
    else {
      setAndResume();
    }

    return Promises.resolvedPromise();
  }

  private boolean isCoreDump() {
    // Example: Recorded is true with an empty TraceDirectory, so reverse execution is false and
    // this counts as a core dump. A recording with a trace directory does not.
    return myRecorded && !mySupportReverseExecution;
  }

  @NotNull
  private Promise<?> initPositionConverter() {
    // Remote sessions and -trimpath builds report paths that differ from local ones, so the source
    // list is used to build a converter. Otherwise the list is fetched only when debug logging is
    // on, and its result is not used.
    if (myRemote || isUseTrimPaths()) {
      return send(new DlvRequest.ListSources())
        .onSuccess(this::setPositionConverter)
        .onError(DlvVm.LOG::info);
    }

    return DlvVm.LOG.isDebugEnabled() ? send(new DlvRequest.ListSources()).onError(DlvVm.LOG::info) : Promises.resolvedPromise();
  }

  /**
   * Looks for -trimpath in three places, in order: the run configuration's go tool parameters, its
   * custom GOFLAGS, then the IDE's own GOFLAGS when the parent environment is passed on. The first
   * match wins.
   */
  private boolean isUseTrimPaths() {
    RunProfile profile = getSession().getRunProfile();
    if (!(profile instanceof GoRunConfigurationBase)) {
      return false;
    }

    if (hasTrimPath(((GoRunConfigurationBase<?>)profile).getGoToolParams())) {
      return true;
    }

    if (hasTrimPath(((GoRunConfigurationBase<?>)profile).getCustomEnvironment().get("GOFLAGS"))) {
      return true;
    }

    String systemGoFlags = ((GoRunConfigurationBase<?>)profile).isPassParentEnvironment()
                           ? EnvironmentUtil.getEnvironmentMap().get("GOFLAGS") : null;
    return hasTrimPath(systemGoFlags);
  }

  private static boolean hasTrimPath(@Nullable String params) {
    // Any parameter that GoRunUtil.findParam returns starting with "-trimpath", such as
    // "-trimpath" or "-trimpath=true", counts. A null string counts as absent.
    return params != null && GoRunUtil.findParam(params, param -> param.startsWith("-trimpath")) != null;
  }

  @NotNull
  private Promise<?> retrieveRemoteProperties() {
    // Reverse execution needs both a recording and a trace directory. Multi-client and attach
    // flags are queried only for remote sessions. The chain ends by looking up main.main, keeping
    // the first location found, or null if there is none.
    return send(new DlvRequest.Recorded())
      .onSuccess(recordedInfo -> {
        myRecorded = recordedInfo.Recorded;
        mySupportReverseExecution = myRecorded && StringUtil.isNotEmpty(recordedInfo.TraceDirectory);
      })
      .thenAsync(__ -> myRemote ? send(new DlvRequest.IsMulticlient()).onSuccess(result -> myMultiClient = result)
                                : Promises.resolvedPromise())
      .thenAsync(__ -> myRemote ? send(new DlvRequest.AttachedToExistingProcess()).onSuccess(result -> myAttachedToExistingProcess = result)
                                : Promises.resolvedPromise())
      .thenAsync(__ -> send(new DlvRequest.FindLocation("main.main")))
      .onSuccess(locations -> myMainFileLocation = ContainerUtil.getFirstItem(locations));
  }

  @NotNull
  private Promise<?> prepareDelveForInit() {
    // Marks a complex command while the initial state is read. If the target is still recording,
    // the state is requested again with the other flag. A running target is halted, so that
    // breakpoints can be set on a stopped process.
    showCustomDelveNotification();
    myComplexCommandIsInProcess.set(true);
    return send(new DlvRequest.State(true)).thenAsync(s -> {
      if (s.recording) {
        return send(new DlvRequest.State(false));
      }
      else if (s.running) {
        return command("halt");
      }
      else {
        return Promises.resolvedPromise(s);
      }
    }).thenAsync(__ -> {
      // Reached only when the earlier steps succeeded.
      myComplexCommandIsInProcess.set(false);
      return Promises.resolvedPromise();
    });
  }

  /**
   * Shown only when the execution environment carries a custom Delve path. The link to edit custom
   * properties is offered only when that action is available.
   */
  private void showCustomDelveNotification() {
    XDebugSessionImpl session = ObjectUtils.tryCast(getSession(), XDebugSessionImpl.class);
    ExecutionEnvironment env = session != null ? session.getExecutionEnvironment() : null;
    String customPath = env != null ? env.getUserData(CUSTOM_DELVE_PATH_KEY) : null;
    if (customPath != null) {
      AnAction editAction = getEditCustomPropertiesAction(session);
      Notification notification;
      if (editAction != null) {
        notification = XDebuggerManagerImpl.getNotificationGroup().createNotification(
          GoBundle.message("go.debugger.custom.delve.extended.notification", customPath), NotificationType.WARNING);
        notification.setListener(new NotificationListener() {
          @Override
          public void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
            if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
              editAction.actionPerformed(createProjectActionEvent(session));
            }
          }
        });
      }
      else {
        notification = XDebuggerManagerImpl.getNotificationGroup().createNotification(
          GoBundle.message("go.debugger.custom.delve.notification", customPath), NotificationType.WARNING);
      }
      notification.notify(session.getProject());
    }
  }

  @Nullable
  private static AnAction getEditCustomPropertiesAction(@NotNull XDebugSessionImpl session) {
    AnAction action = ActionManager.getInstance().getAction("EditCustomProperties");
    if (action == null) return null;
    AnActionEvent e = createProjectActionEvent(session);
    e.getPresentation().setEnabled(false);
    action.update(e);
    return e.getPresentation().isEnabled() ? action : null;
  }

  @NotNull
  private static AnActionEvent createProjectActionEvent(@NotNull XDebugSessionImpl session) {
    Project project = session.getProject();
    // The data context answers only the PROJECT key; every other key yields null.
    DataContext ctx = dataId -> CommonDataKeys.PROJECT.is(dataId) ? project : null;
    return AnActionEvent.createFromDataContext("Notification", new Presentation(), ctx);
  }

  @NotNull
  private Promise<?> checkGoVersion() {
    return send(new DlvRequest.GetVersion())
      .thenAsync(vi -> {
        // If either Delve's minimum Go version or the target version cannot be parsed, the check
        // is skipped and the chain continues. For example, "Go cmd/compile go1.16.3" has its
        // prefix trimmed before parsing.
        DlvGoVersion minDelveVersion = DlvGoVersion.parse(vi.MinSupportedVersionOfGo);
        if (minDelveVersion == null) {
          DlvVm.LOG.warn("Cannot parse minimum supported go version '" + vi.MinSupportedVersionOfGo + "', continue without version check");
          return Promises.resolvedPromise();
        }

        @NonNls String prefix = "Go cmd/compile ";
        String targetGoVersion = StringUtil.trimStart(vi.TargetGoVersion, prefix);
        DlvGoVersion actualGoVersion = DlvGoVersion.parse(targetGoVersion);
        if (actualGoVersion == null) {
          DlvVm.LOG.warn("Cannot parse go version '" + vi.TargetGoVersion + "', continue without version check");
          return Promises.resolvedPromise();
        }
        GoDebuggerUsageCollector.logGoTargetVersion(actualGoVersion);
        // Recorded before the support check, so continueVm's step-out handling knows the target
        // version even when a warning follows.
        myGoVersion = actualGoVersion;
        Project project = getSession().getProject();
        // Example: Delve's minimum is 1.18 and the target is 1.16. Since 1.16 is at least 1.10,
        // only a warning is shown. A 1.9 target is an error, and the session stops and rejects
        // unless the registry key allows unsupported versions.
        if (!actualGoVersion.isAfterOrEqual(minDelveVersion)) {
          String version = StringUtil.trimStart(targetGoVersion, "go");
          if (actualGoVersion.isAfterOrEqual(MIN_SUPPORTED_GO_VERSION_GOLAND)) {
            String msg = GoBundle.message("go.debugger.go.version.is.not.officially.supported", version, vi.MinSupportedVersionOfGo);
            showNotification(project, NotificationType.WARNING, msg);
          }
          else {
            String msg = GoBundle.message("go.debugger.go.version.is.not.supported", version, vi.MinSupportedVersionOfGo);
            showNotification(project, NotificationType.ERROR, msg);
            getSession().getConsoleView().print(msg, ConsoleViewContentType.LOG_ERROR_OUTPUT);
            if (!Registry.is("go.debugger.allow.unsupported.go.versions")) {
              getSession().stop();
              return Promises.rejectedPromise();
            }
          }
        }
        return Promises.resolvedPromise();
      });
  }

  public static void showNotification(@NotNull Project project,
                                      @NotNull NotificationType type,
                                      @NotNull @NlsContexts.NotificationContent String msg) {
    XDebuggerManagerImpl.getNotificationGroup().createNotification(msg, type).notify(project);
  }

  private void setAndResume() {
    // The platform registers every enabled breakpoint under a read action. Each registration
    // queues itself through pauseIfNeededAndProcess before the task below is queued, so the resume
    // waits until the breakpoints are sent.
    ReadAction.run(() -> getSession().initBreakpoints());
    pauseIfNeededAndProcess(() -> {
      myBreakpointsInitFinished.set(true);
      resumeIfSuspended();
      return Promises.resolvedPromise();
    });
  }

  /**
   * Resumes only when Delve reports a stopped state. If the State request fails, onProcessed
   * receives null, so the flag is cleared but nothing is resumed.
   */
  private void resumeIfSuspended() {
    myComplexCommandIsInProcess.set(true);
    send(new DlvRequest.State(true))
      .onProcessed(state -> {
        myComplexCommandIsInProcess.set(false);
        if (state != null && !state.running) {
          continueVm(StepAction.CONTINUE);
        }
      });
  }

  private void setPositionConverter(final @NotNull List<String> sourcesList) {
    // Paths are normalised to forward slashes. Null mapping results are dropped, and duplicates
    // collapse in the set.
    Set<String> remotePaths = ContainerUtil.map2SetNotNull(sourcesList, path -> PathUtil.toSystemIndependentName(path));
    myPositionConverter = DlvPositionConverterFactory.create(getSession().getProject(), DlvUtil.getModule(getSession()), remotePaths);
  }

  public void rewind() {
    command("rewind");
  }

  @NotNull
  private Promise<DlvApi.DebuggerState> command(@NotNull String name) {
    return command(new DlvRequest.Command(name));
  }

  @NotNull
  Promise<DlvApi.DebuggerState> command(@NotNull DlvRequest<? extends DlvApi.DebuggerState> request) {
    // The request runs off the UI thread. The promise resolves with the raw state once the state
    // consumer has finished, whether or not consuming succeeded.
    AsyncPromise<DlvApi.DebuggerState> result = new AsyncPromise<>();
    runInBackground(() -> send(request).thenAsync(s -> consumeDebuggerState(s).onProcessed(__ -> result.setResult(s))));
    return result;
  }

  @NotNull
  DlvSmartStepInto getSmartStepInto() {
    return new DlvSmartStepInto(this);
  }

  private void saveStackSelectedInUi() {
    // Only a Delve execution stack is remembered; anything else, or a non-impl session, clears the
    // saved stack.
    XDebugSessionImpl session = ObjectUtils.tryCast(getSession(), XDebugSessionImpl.class);
    myStackSelectedInUi = session != null
                          ? ObjectUtils.tryCast(session.getCurrentExecutionStack(), DlvSuspendContext.DlvExecutionStack.class)
                          : null;
  }

  private void continueVmInBackground(@NotNull StepAction stepAction) {
    // Steps join the serialized queue, so they wait for pending breakpoint work and halt a running
    // target when needed.
    runInBackground(() -> pauseIfNeededAndProcess(() -> {
      continueVm(stepAction);
      return Promises.resolvedPromise();
    }));
  }

  @NotNull
  private Promise<?> switchToStackSelectedInUi() {
    // The saved stack is used once and cleared. No switch command is sent when the stack is
    // already the current one.
    DlvSuspendContext.DlvExecutionStack selectedInUIStack = myStackSelectedInUi;
    if (selectedInUIStack == null) {
      return Promises.resolvedPromise();
    }
    myStackSelectedInUi = null;
    if (selectedInUIStack.isCurrent()) {
      return Promises.resolvedPromise();
    }
    return send(selectedInUIStack.createSwitchCommand());
  }

  private void continueVm(@NotNull StepAction stepAction) {
    // The switch must finish before the step starts, otherwise the step would apply to Delve's
    // previously current goroutine.
    switchToStackSelectedInUi().then(__ -> {
      switch (stepAction) {
        case CONTINUE:
          command("continue");
          break;
        case IN:
          command("step");
          break;
        case OVER:
          command("next");
          break;
        case OUT:
          if (myGoVersion == null || myGoVersion.isAfterOrEqual(STEP_OUT_FROM_METHOD_VERSION)) {
            command("stepOut");
          }
          else {
            send(new DlvRequest.Command("stepOut")).thenAsync(state -> {
              DlvApi.Thread currentThread = state.currentThread;
              if (currentThread != null &&
                  !state.exited &&
                  state.err == null &&
                  StringUtil.isEmpty(currentThread.file) &&
                  currentThread.line == 0 &&
                  isPointerMethod(currentThread.function)) {
                return send(new DlvRequest.Command("stepOut"));
              }
              else {
                return Promises.resolvedPromise(state);
              }
            }).thenAsync(state -> consumeDebuggerState(state));
          }
          break;
      }
      return null;
    });
  }

  /**
   * A name containing ".(*" is treated as a method with a pointer receiver, as in
   * "pkg.(*Type).Method".
   */
  private static boolean isPointerMethod(@Nullable DlvApi.Function function) {
    @NonNls String name = function != null ? function.name : null;
    return name != null && name.contains(".(*");
  }

  @Override
  public void runToPosition(@NotNull XSourcePosition position, @Nullable final XSuspendContext context) {
    VirtualFile file = position.getFile();
    int line = position.getLine();
    String debuggerPath = getDebuggerPath(file);
    Project project = getSession().getProject();
    if (debuggerPath == null) {
      showNotification(project,
                       NotificationType.WARNING,
                       GoBundle.message("go.debugger.cannot.find.debugger.path", file.getPath()));
      command("continue");
    }
    else {
      runInBackground(() -> pauseIfNeededAndProcess(() -> {
        send(new DlvRequest.CreateBreakpoint(debuggerPath, line + 1, null))
          .onError(t -> {
            showNotification(project, NotificationType.WARNING, GoBundle.message("go.debugger.failed.to.create.breakpoint"));
            command("continue");
          }).onSuccess(b -> continueAndClearBreakpoint(b));
        return Promises.resolvedPromise();
      }));
    }
  }

  private void continueAndClearBreakpoint(@NotNull DlvApi.Breakpoint breakpoint) {
    // The state from continue is consumed only after ClearBreakpoint settles, so the temporary
    // breakpoint is gone before the views show the stop. A failed clear still shows the state;
    // only a failed continue reports the run-to-position failure.
    send(new DlvRequest.Command("continue")).onSuccess(state -> send(new DlvRequest.ClearBreakpoint(breakpoint.id))
      .onProcessed(v -> {
        consumeDebuggerState(state);
      })).onError(error -> {
        showNotification(getSession().getProject(), NotificationType.WARNING, GoBundle.message("go.debugger.failed.to.run.to.position"));
      });
  }


  @NotNull
  @Override
  public Promise<Object> stopAsync() {
    // compareAndSet makes only the first call do any work; later calls get an already resolved
    // promise.
    if (!Disposer.isDisposed(this) && myShutdownStarted.compareAndSet(false, true)) {
      if (!connected()) {
        myConnection.detachAndClose();
        return Promises.resolvedPromise();
      }
      // While recording, only the connection is closed; no halt or detach is sent.
      if (myRecordingInProgress) {
        myConnection.detachAndClose();
        return Promises.resolvedPromise();
      }

      DlvDisconnectOption disconnectOption = getDisconnectOption();
      myComplexCommandIsInProcess.set(true);

      // LEAVE_RUNNING halts the target, clears every breakpoint, then continues, so the process
      // keeps running with nothing left to stop it. An exited process skips straight to disposal.
      if (disconnectOption == DlvDisconnectOption.LEAVE_RUNNING) {
        return (myProcessExited ? Promises.resolvedPromise()
                                : send(new DlvRequest.Command("halt")).thenAsync(__ -> clearBreakpoints())
                                  .thenAsync(__ -> {//delete all breakpoints and resume paused process
                                    send(new DlvRequest.Command("continue"));
                                    return Promises.resolvedPromise();
                                  }))
          .onProcessed(__ -> {
            myComplexCommandIsInProcess.set(false);
            Disposer.dispose(this);
            myConnection.detachAndClose();
          });
      }

      // Any other option halts the target, unless it has exited, and then detaches, asking Delve
      // to kill the target only for KILL. A null option detaches without killing. Cleanup runs
      // whether these requests succeed or fail.
      return (myProcessExited ? Promises.resolvedPromise() : send(new DlvRequest.Command("halt"))).thenAsync(__ -> send(new DlvRequest.Detach(disconnectOption == DlvDisconnectOption.KILL)))
        .onProcessed(__ -> {
          myComplexCommandIsInProcess.set(false);
          Disposer.dispose(this);
          myConnection.detachAndClose();
          if (myExecutionResult != null) {
            myExecutionResult.getProcessHandler().waitFor(KILL_DELAY_MS);
          }
        });
    }
    return Promises.resolvedPromise();
  }

  @Nullable
  private DlvDisconnectOption getDisconnectOption() {
    // The VM's default applies directly to local sessions that started their own process. Remote
    // or attached sessions may need a dialog, which invokeAndWait shows on the UI thread while
    // this thread blocks.
    DlvDisconnectOption defaultDisconnectOption = ObjectUtils.doIfCast(myConnection.getVm(), DlvVm.class, vm -> vm.getDisconnectOption());
    if (!myRemote && !myAttachedToExistingProcess) {
      return defaultDisconnectOption;
    }

    AtomicReference<DlvDisconnectOption> ref = new AtomicReference<>();

    ApplicationManager.getApplication().invokeAndWait(() -> ref.set(askForDisconnectOption(defaultDisconnectOption)));
    return ref.get();
  }

  @Nullable
  private DlvDisconnectOption askForDisconnectOption(@Nullable DlvDisconnectOption result) {
    Project project = getSession().getProject();

    GoRemoteDebugConfigurationType.DlvRemoteDebugConfiguration config =
      ObjectUtils.tryCast(getSession().getRunProfile(), GoRemoteDebugConfigurationType.DlvRemoteDebugConfiguration.class);

    boolean shouldAsk = config != null && config.getDisconnectOption() == DlvRemoteDebugDisconnectOption.ASK;
    // The question is asked only for remote sessions whose configuration says ASK and whose
    // default is LEAVE_RUNNING. A server that accepts a single client is detached without asking,
    // and a multi-client server is detached only if the user answers yes.
    if (myRemote && shouldAsk && result == DlvDisconnectOption.LEAVE_RUNNING) {
      if (myMultiClient) {

        @Nls String message =
          myProcessExited ? GoBundle.message("go.debugger.process.terminated.stop.remote.delve.message")
                          : GoBundle.message("go.debugger.stop.remote.delve.message");

        MessageDialogBuilder.YesNo dialog =
          MessageDialogBuilder.yesNo(GoBundle.message("go.debugger.stop.remote.delve.title"), message)
            .doNotAsk(getDoNotAskOption(config));

        if (dialog.ask(project)) {
          result = DlvDisconnectOption.DETACH;
        }
      }
      else {
        // a single-client server is always detached
        result = DlvDisconnectOption.DETACH;
      }
    }

    // A detach from a live process joined through means other than the local attach runner offers
    // to kill it. A yes turns DETACH into KILL.
    boolean isAttachedToLocalProcess = GoLocalAttachDebuggerRunner.isAttachedToLocalProcess(myExecutionResult);
    if (!isAttachedToLocalProcess && myAttachedToExistingProcess && !myProcessExited && result == DlvDisconnectOption.DETACH) {
      @Nls String message = GoBundle.message("go.debugger.kill.existing.process.message");
      MessageDialogBuilder.YesNo dialog =
        MessageDialogBuilder.yesNo(GoBundle.message("go.debugger.kill.existing.process.title"), message);
      if (dialog.ask(project)) {
        result = DlvDisconnectOption.KILL;
      }
    }

    return result;
  }

  @NotNull
  private static DoNotAskOption.Adapter getDoNotAskOption(@NotNull GoRemoteDebugConfigurationType.DlvRemoteDebugConfiguration runConfig) {
    // When "do not ask" is ticked, yes is stored as STOP and any other exit code, including a
    // cancel, as LEAVE. The run configuration then skips the dialog next time.
    return new DoNotAskOption.Adapter() {
      @Override
      public void rememberChoice(boolean isSelected, int exitCode) {
        if (isSelected) {
          runConfig.setDisconnectOption(exitCode == Messages.YES
                                        ? DlvRemoteDebugDisconnectOption.STOP
                                        : DlvRemoteDebugDisconnectOption.LEAVE);
        }
      }

      @Override
      public boolean shouldSaveOptionsOnCancel() {
        return true;
      }
    };
  }

  private Promise<?> clearBreakpoints() {
    // First clears every breakpoint Delve lists, then any ids from myBreakpoints that Delve did
    // not list. IntSet.add returns false for an id already seen, so no id is cleared twice.
    return send(new DlvRequest.ListBreakpoints())
      .thenAsync(bs -> {
        List<Promise<DlvApi.Breakpoint>> promises = new ArrayList<>();
        IntSet processed = new IntOpenHashSet();
        for (DlvApi.Breakpoint breakpoint : bs) {
          processed.add(breakpoint.id);
          promises.add(send(new DlvRequest.ClearBreakpoint(breakpoint.id)));
        }
        myBreakpoints.values().forEach(id -> {
          if (id != null && processed.add((int)id)) {
            promises.add(send(new DlvRequest.ClearBreakpoint(id)));
          }
        });
        return Promises.collectResults(promises);
      });
  }

  /**
   * Serializes work. A new promise becomes the tail, and this task starts when the previous tail
   * settles, success or failure, so task B queued after A starts only after A's callback is set.
   */
  private void pauseIfNeededAndProcess(@NotNull Computable<Promise<?>> c) {
    AsyncPromise<Void> p = new AsyncPromise<>();
    Promise<?> previous = myCommandInProgress.getAndSet(p);
    previous.onProcessed(v -> pauseIfNeededAndProcess(c, p));
  }

  /**
   * When no halt is needed the task runs directly. Otherwise a running target is halted, the task
   * runs, and the target is continued if still connected, so the halt is invisible to the user. A
   * target that is already stopped is left stopped.
   */
  private void pauseIfNeededAndProcess(@NotNull Computable<Promise<?>> c, @NotNull final AsyncPromise<?> callback) {
    if (!needToHalt()) {
      c.compute().onProcessed(__ -> callback.setResult(null));
      return;
    }

    myComplexCommandIsInProcess.set(true);
    send(new DlvRequest.State(true))
      .onSuccess(state -> {
        if (state.running) {
          send(new DlvRequest.Command("halt"))
            .thenAsync(s -> c.compute())
            .onProcessed(__ -> {
              myComplexCommandIsInProcess.set(false);
              if (connected()) {
                command("continue");
              }
              callback.setResult(null);
            });
        }
        else {
          c.compute().onProcessed(__ -> {
            myComplexCommandIsInProcess.set(false);
            callback.setResult(null);
          });
        }
      })
      .onError(error -> {
        myComplexCommandIsInProcess.set(false);
        callback.setError(error);
      });
  }

  private boolean needToHalt() {
    // A halt is needed only after initialisation finished, while connected, when the session is
    // not already paused, and while no state is being consumed.
    return myBreakpointsInitFinished.get() && connected() && !getSession().isPaused() && !myConsumingState.get();
  }

  public boolean connected() {
    return myConnection.getState().getStatus() == ConnectionStatus.CONNECTED;
  }

  @Nullable
  private String getDebuggerPath(@NotNull VirtualFile file) {
    // The converter may return null for files it cannot map; callers treat null as "no debugger
    // path". Without a converter the local path is sent unchanged.
    return myPositionConverter != null ? myPositionConverter.toRemotePath(file) : file.getPath();
  }

  @NotNull
  public DlvValueRenderers getRenderers() {
    return myRenderers;
  }

  @Nullable
  public static DlvDebugProcess getCurrentProcess(@NotNull AnActionEvent e) {
    XDebugSession session = DebuggerUIUtil.getSession(e);
    return session != null ? ObjectUtils.tryCast(session.getDebugProcess(), DlvDebugProcess.class) : null;
  }

  private final class MyBreakpointHandler extends XBreakpointHandler<XLineBreakpoint<DlvBreakpointProperties>> {
    private MyBreakpointHandler() {
      super(DlvBreakpointType.class);
    }

    /**
     * Breakpoints without a source position are ignored. The condition text, if any, is sent with
     * the creation request.
     */
    @Override
    public void registerBreakpoint(@NotNull XLineBreakpoint<DlvBreakpointProperties> breakpoint) {
      XSourcePosition breakpointPosition = breakpoint.getSourcePosition();
      if (breakpointPosition == null) {
        return;
      }

      VirtualFile file = breakpointPosition.getFile();
      int line = breakpointPosition.getLine();
      XExpression expression = breakpoint.getConditionExpression();
      String condition = expression != null ? expression.getExpression() : null;
      String debuggerPath = getDebuggerPath(file);
      if (debuggerPath == null) {
        getSession().setBreakpointInvalid(breakpoint, GoBundle.message("go.debugger.cannot.find.debugger.path", file.getPath()));
      }
      else {
        pauseIfNeededAndProcess(() -> sendSetBreakpoint(breakpoint, line, condition, debuggerPath));
      }
    }

    @Override
    public void unregisterBreakpoint(@NotNull XLineBreakpoint<DlvBreakpointProperties> breakpoint, boolean temporary) {
      XSourcePosition breakpointPosition = breakpoint.getSourcePosition();
      if (breakpointPosition == null) {
        return;
      }

      // The id is removed inside the queued task. A creation queued earlier has then already
      // stored its id, so it gets cleared. A breakpoint that never verified has no id and sends
      // nothing.
      pauseIfNeededAndProcess(() -> {
        Integer id = myBreakpoints.remove(breakpoint);
        return id != null ? send(new DlvRequest.ClearBreakpoint(id)) : Promises.resolvedPromise();
      });
    }

    private Promise<DlvApi.Breakpoint> sendSetBreakpoint(@NotNull XLineBreakpoint<DlvBreakpointProperties> breakpoint,
                                                         int line,
                                                         @Nullable String condition,
                                                         @NotNull String path) {
      // The platform's zero-based line becomes Delve's one-based line. On success the id is stored
      // and the breakpoint is marked verified. Delve's "could not find file <path>" error for this
      // path is replaced with a message about missing debug information.
      return send(new DlvRequest.CreateBreakpoint(path, line + 1, condition)).onSuccess(b -> {
        myBreakpoints.put(breakpoint, b.id);
        getSession().setBreakpointVerified(breakpoint);
      }).onError(t -> {
        String message = t == null ? null : t.getMessage();
        if (message != null && message.equals("could not find file " + path)) {
          message = GoBundle.message("go.debugger.no.debug.information.for.file", path);
        }
        getSession().setBreakpointInvalid(breakpoint, message);
      });
    }
  }

  @NotNull
  Promise<List<XStackFrame>> getStacktrace(long goroutineId) {
    final AsyncPromise<List<XStackFrame>> promise = new AsyncPromise<>();
    runInBackground(() -> {
      // A null location list resolves to an empty list. Each frame gets its index in the stack, 0
      // being the innermost.
      send(new DlvRequest.Stacktrace(goroutineId)).then(locations -> {
        if (locations == null) {
          promise.setResult(Collections.emptyList());
        }
        else {
          ArrayList<XStackFrame> result = new ArrayList<>(locations.size());
          for (int i = 0; i < locations.size(); i++) {
            DlvStackFuncName stackFuncName = DlvSuspendContext.getStackFuncName(this, locations.get(i));
            result.add(new DlvStackFrame(this, locations.get(i), stackFuncName, goroutineId, i, null, false));
          }
          promise.setResult(result);
        }
        return null;
      });
    });
    return promise;
  }

  @Override
  public boolean isLibraryFrameFilterSupported() {
    return false;
  }

  @Nullable
  public GlobalSearchScope getMainPackageScope() {
    // Null when main.main was not found, its file is not local, or the file is not a Go file.
    VirtualFile file = getMainFile();
    GoFile goFile = file != null ? ObjectUtils.tryCast(PsiManager.getInstance(getSession().getProject()).findFile(file), GoFile.class)
                                 : null;
    return goFile != null ? GoPackageUtil.packageScope(goFile) : null;
  }

  @TestOnly
  public void setBreakpointReachedCallback(DlvBreakpointReachedCallback breakpointReachedCallback) {
    myBreakpointReachedCallback = breakpointReachedCallback;
  }

  @Override
  @NotNull
  public XDebuggerEditorsProvider getEditorsProvider() {
    return myEditorsProvider;
  }

  @Override
  @Nullable
  public XSmartStepIntoHandler<?> getSmartStepIntoHandler() {
    return mySmartStepIntoHandler;
  }

  @Override
  public void startStepOver(@Nullable XSuspendContext context) {
    continueVmInBackground(StepAction.OVER);
  }

  @Override
  public void startStepOut(@Nullable XSuspendContext context) {
    continueVmInBackground(StepAction.OUT);
  }

  @Override
  public void resume(@Nullable XSuspendContext context) {
    continueVmInBackground(StepAction.CONTINUE);
  }

  @Override
  public void startStepInto(@Nullable XSuspendContext context) {
    continueVmInBackground(StepAction.IN);
  }

  @Override
  public void startPausing() {
    // Prefers the VM of the active execution stack. Without any VM only a warning is shown.
    Vm vm = getActiveOrMainVm();
    if (vm != null) {
      vm.getSuspendContextManager().suspend().onError(throwable -> new RejectErrorReporter(getSession(), GoBundle.message("go.debugger.cannot.pause")));
    }
    else {
      showNotification(getSession().getProject(), NotificationType.WARNING, GoBundle.message("go.debugger.cannot.pause"));
    }
  }

  @Nullable
  private Vm getActiveOrMainVm() {
    XDebugSession session = getSession();
    XSuspendContext suspendContext = session.getSuspendContext();
    if (suspendContext != null) {
      XExecutionStack executionStack = suspendContext.getActiveExecutionStack();
      // Only stacks backed by an ExecutionStackView expose their own suspend context and VM.
      // Otherwise the connection's VM is used.
      if (executionStack instanceof ExecutionStackView) {
        return ((ExecutionStackView)executionStack).getSuspendContext().getVm();
      }
    }
    return myConnection.getVm();
  }

  @Override
  public String getCurrentStateMessage() {
    final ConnectionStatus status = myConnection.getState().getStatus();
    // While the connection is pending, the status shows the address stored by connect, if there is
    // one. During recording it shows a message carrying the stop-recording link.
    if (status == ConnectionStatus.WAITING_FOR_CONNECTION) {
      InetSocketAddress addr = myAddress;
      return addr != null ? GoBundle.message("go.debugger.connecting.to.address.message", addr.toString())
                          : GoBundle.message("go.debugger.connecting.to.unknown.address.message");
    }
    if (status == ConnectionStatus.CONNECTED && myRecordingInProgress) {
      return GoBundle.message("go.debugger.recording.in.progress", STOP_RECORDING_HREF);
    }
    return super.getCurrentStateMessage();
  }

  @Override
  @Nullable
  public HyperlinkListener getCurrentStateHyperlinkListener() {
    final ConnectionStatus status = myConnection.getState().getStatus();
    // The listener exists only while recording. A click whose description matches
    // STOP_RECORDING_HREF stops the recording.
    if (status == ConnectionStatus.CONNECTED && myRecordingInProgress) {
      return new HyperlinkListener() {
        @Override
        public void hyperlinkUpdate(HyperlinkEvent e) {
          if (STOP_RECORDING_HREF.equals(e.getDescription())) {
            stopRecording();
          }
        }
      };
    }
    return super.getCurrentStateHyperlinkListener();
  }

  public void stopRecording() {
    DlvVm.LOG.debug("Stop mozilla rr recording");
    // On failure a warning is logged and shown, with the exception message when it is non-empty.
    send(new DlvRequest.StopRecording()).onError(exception -> {
      DlvVm.LOG.warn("Failed to stop mozilla rr recording", exception);
      String details = exception != null ? exception.getMessage() : null;
      @Nls String message = StringUtil.isEmpty(details)
        ? GoBundle.message("go.debugger.failed.to.stop.mozilla.rr.recording")
        : GoBundle.message("go.debugger.failed.to.stop.mozilla.rr.recording.details", details);
      showNotification(getSession().getProject(), NotificationType.WARNING, message);
    });
  }

  boolean isRecorded() {
    return myRecorded;
  }

  @NotNull
  final Promise<DlvApi.Goroutine> findAnyGoroutine() {
    // A page of size one starting at index 0 returns any single goroutine, or null when there are
    // none.
    return send(new DlvRequest.ListGoroutines(0, 1))
      .then(out -> ContainerUtil.getFirstItem(out.Goroutines));
  }

  @NotNull
  final Promise<DlvApi.Goroutine> findGoroutine(long id) {
    // Searches DEFAULT_GOROUTINE_PACK_SIZE goroutines at a time. If the id sits in the third page,
    // three ListGoroutines requests are made.
    return send(new DlvRequest.ListGoroutines(0, DEFAULT_GOROUTINE_PACK_SIZE)).thenAsync(out -> findGoroutineInner(id, out));
  }

  @NotNull
  private Promise<DlvApi.Goroutine> findGoroutineInner(long id, @NotNull DlvApi.ListGoroutinesOut goroutinesPack) {
    for (DlvApi.Goroutine goroutine : goroutinesPack.Goroutines) {
      if (goroutine.id == id) {
        return Promises.resolvedPromise(goroutine);
      }
    }

    // A Nextg of -1 means no more pages, so an id that was not found resolves to null.
    if (goroutinesPack.Nextg == -1) {
      return Promises.resolvedPromise(null);
    }

    return send(new DlvRequest.ListGoroutines(goroutinesPack.Nextg, DEFAULT_GOROUTINE_PACK_SIZE))
      .thenAsync(out -> findGoroutineInner(id, out));
  }

  private int getGoroutineWithStackPackSize() {
    // Example: after setGoroutineWithStackPackSize(0) this returns 1000, not 0.
    return myGoroutineWithStackPackSize > 0 ? myGoroutineWithStackPackSize : GOROUTINES_WITH_STACK_PACK_SIZE;
  }

  public void setGoroutineWithStackPackSize(int packSize) {
    myGoroutineWithStackPackSize = packSize;
  }

  @NotNull
  private Promise<DlvThreadDump> fillDump(@NotNull final ProgressIndicator progress, @NotNull final DlvThreadDump dump) {
    // Runs on a pooled thread and blocks there while paging. p starts at 0 and follows Nextg until
    // it is -1. For each page, every goroutine's stack is requested at once, and the latch counts
    // down as each request settles, success or failure.
    return Promises.runAsync(() -> {
      AtomicInteger count = new AtomicInteger(0);
      try {
        for (int p = 0; p != -1; ) {
          progress.checkCanceled();
          DlvApi.ListGoroutinesOut pack = waitForPromise(progress, send(new DlvRequest.ListGoroutines(p, getGoroutineWithStackPackSize())));
          // A null page can't be paged through, so it is handled like a cancellation.
          if (pack == null) throw new ProcessCanceledException();
          progress.checkCanceled();

          CountDownLatch latch = new CountDownLatch(pack.Goroutines.size());
          List<Promise<Pair<DlvApi.Goroutine, List<DlvApi.Location>>>> stacks = new ArrayList<>(pack.Goroutines.size());

          for (DlvApi.Goroutine goroutine : pack.Goroutines) {
            Promise<Pair<DlvApi.Goroutine, List<DlvApi.Location>>> stackPromise = send(new DlvRequest.Stacktrace(goroutine.id))
              .then(stack -> {
                // The progress text counts stacks received across all pages, not per page.
                progress.setText(GoBundle.message("go.debugger.create.dump.background.task.progress.text",
                                                  count.incrementAndGet()));
                return Pair.create(goroutine, stack);
              });
            stacks.add(stackPromise);
            stackPromise.onProcessed(it -> latch.countDown());
          }
          // Only succeeded stack requests are added. Failed ones are skipped silently, and
          // blockingGet(0) does not wait because the promise has already settled.
          waitForLatch(progress, latch);
          for (Promise<Pair<DlvApi.Goroutine, List<DlvApi.Location>>> stackPromise : stacks) {
            if (stackPromise.isSucceeded()) {
              try {
                Pair<DlvApi.Goroutine, List<DlvApi.Location>> stack = stackPromise.blockingGet(0);

                if (stack != null) {
                  dump.addThread(stack.first, stack.second);
                }
              }
              catch (TimeoutException | ExecutionException e) {
                //ignore
              }
            }
          }

          p = pack.Nextg;
        }
      }
      catch (ProcessCanceledException e) {
        dump.setIncomplete();
        if (dump.getThreadCount() == 0) throw e;
      }
      dump.sort();
      return dump;
    });
  }

  private static void waitForLatch(@NotNull ProgressIndicator progress, @NotNull CountDownLatch latch) {
    // Waits in one-second slices so that a cancel is noticed within about a second. It also stops
    // on completion or interruption.
    while (!progress.isCanceled()) {
      try {
        if (latch.await(1, TimeUnit.SECONDS)) {
          break;
        }
      }
      catch (InterruptedException e) {
        break;
      }
    }
  }

  @Nullable
  private static <T> T waitForPromise(@NotNull ProgressIndicator progress, @NotNull Promise<T> promise) {
    // Polls in one-second slices. checkCanceled throws ProcessCanceledException on cancel, and a
    // failed promise is rethrown as a RuntimeException.
    while (true) {
      progress.checkCanceled();
      try {
        return promise.blockingGet(1, TimeUnit.SECONDS);
      }
      catch (TimeoutException e) {
        // continue and recheck if progress canceled
      }
      catch (ExecutionException e) {
        throw new RuntimeException(e);
      }
    }
  }

  public void registerAdditionalActions(@NotNull DefaultActionGroup leftToolbar,
                                        @NotNull DefaultActionGroup topToolbar,
                                        @NotNull DefaultActionGroup settings) {
    // Only the old tool window layout gets the dump action, placed between two separators after
    // the mute-breakpoints action.
    if (!Registry.is("debugger.new.tool.window.layout")) {
      Constraints afterMute = new Constraints(Anchor.AFTER, "XDebugger.MuteBreakpoints");
      leftToolbar.add(Separator.getInstance(), afterMute);
      leftToolbar.addAction(ActionManager.getInstance().getAction("DlvDumpAction"), afterMute);
      leftToolbar.add(Separator.getInstance(), afterMute);
    }
  }

  public boolean isThreadDumpInProgress() {
    return myThreadDumpSemaphore.availablePermits() == 0;
  }

  public boolean checkCanPerformCommands() {
    XDebugSession session = getSession();
    if (isThreadDumpInProgress()) {
      showNotification(session.getProject(), NotificationType.WARNING, GoBundle.message("go.debugger.thread.dump.is.in.progress"));
      return false;
    }
    if (myComplexCommandIsInProcess.get()) {
      showNotification(session.getProject(), NotificationType.WARNING, GoBundle.message("go.debugger.another.command.is.in.progress"));
      return false;
    }
    return true;
  }

  @NotNull
  public Promise<@Nullable DlvThreadDump> getThreadDump(@NotNull final ProgressIndicator progress) {
    // Returns null without touching the server if the process has exited or another dump already
    // holds the permit.
    if (myProcessExited) {
      return Promises.resolvedPromise(null);
    }
    if (!myThreadDumpSemaphore.tryAcquire()) {
      return Promises.resolvedPromise(null);
    }
    final AtomicBoolean wasRunning = new AtomicBoolean();
    // release always runs once per acquired permit: on success with the dump, on error with null.
    // It records a successful dump, clears the complex flag, resumes a target this method halted,
    // and frees the permit.
    Consumer<DlvThreadDump> release = dump -> {
      if (dump != null) {
        myLastDump.set(dump);
      }
      myComplexCommandIsInProcess.set(false);
      if (wasRunning.get()) {
        command("continue");
      }
      myThreadDumpSemaphore.release();
    };

    @Nls String prefix = GoBundle.message("go.debugger.goroutine");
    // Each dump is named by the next counter value and linked to the previous completed dump.
    final DlvThreadDump dump = new DlvThreadDump(this, myUnknownFunctionName, String.valueOf(myThreadDumpCount.incrementAndGet()), prefix, myLastDump.get());
    myComplexCommandIsInProcess.set(true);
    return send(new DlvRequest.State(true))
      .thenAsync(s -> {
        // A running target is halted so that stacks are consistent. wasRunning makes release
        // continue it afterwards.
        wasRunning.set(s.running);
        if (s.running) {
          return send(new DlvRequest.Command("halt"));
        }
        return Promises.resolvedPromise();
      })
      .thenAsync(s -> fillDump(progress, dump))
      .onSuccess(it -> release.consume(it))
      .onError(error -> {
        try {
          // A cancellation is logged at debug level only. Other errors are logged, and a
          // notification names the message, or the exception class when there is no message.
          if (error instanceof ProcessCanceledException) {
            DlvVm.LOG.debug("Thread dump canceled");
          }
          else {
            DlvVm.LOG.warn(error);
            String details = error.getMessage();
            if (details == null) details = error.getClass().getName();
            showNotification(getSession().getProject(), NotificationType.WARNING,
                             GoBundle.message("go.debugger.thread.dump.error", details));
          }
        }
        finally {
          release.consume(null);
        }
      });
  }

  public void setLastSelectedDump(@NotNull DlvThreadDump dump) {
    myLastSelectedDump.set(dump);
  }

  @Nullable
  public DlvThreadDump getLastSelectedDump() {
    return myLastSelectedDump.get();
  }

  @NotNull
  public DlvSymbolPrettier getSymbolPrettier() {
    return mySymbolPrettier;
  }

  static void runInBackground(@NotNull final Runnable r) {
    // On the UI thread the work moves to a pooled thread. On any other thread it runs
    // synchronously before this method returns.
    if (ApplicationManager.getApplication().isDispatchThread()) {
      ApplicationManager.getApplication().executeOnPooledThread(r);
    }
    else {
      r.run();
    }
  }

  @NotNull
  public VmConnection<?> getConnection() {
    return myConnection;
  }
}
