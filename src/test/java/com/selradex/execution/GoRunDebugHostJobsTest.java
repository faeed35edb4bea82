/*
 * Drives test, profile and debug runs through the host's registered configuration types, runners,
 * executors and Delve breakpoint type, against a temporary project and SDK. Each test starts from
 * the same setup: a calc package, a GOROOT whose go is a script that logs every call to go-calls,
 * and a project indexed over both. Debug tests open a FakeDelve before starting the run. FakeDelve
 * points dlv.path at its own script and serves JSON-RPC on the port given with --listen. Each test
 * reads back what the IDE sent, through request() or requestsNamed(), and sees what it showed
 * through the session. FakeDelve is closed in try-with-resources, which restores dlv.path and
 * kills the script's process.
 */
package com.selradex.execution;

import com.intellij.execution.executors.DefaultRunExecutor;
import com.selradex.actions.debugger.GoDebugCoreDumpAction;
import com.selradex.dlv.DlvDebugProcess;
import com.selradex.dlv.DlvSettings;
import com.selradex.dlv.breakpoint.DlvBreakpointType;
import com.selradex.execution.application.GoApplicationConfiguration;
import com.selradex.execution.testing.GoTestRunConfiguration;
import com.selradex.execution.testing.GoTestRunConfigurationType;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.execution.Executor;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionUtil;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsListener;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.profiler.DefaultProfilerExecutorGroup;
import com.intellij.profiler.api.CallTreeBuildingData;
import com.intellij.profiler.api.ProfilerDumpDescriptor;
import com.intellij.profiler.api.ProfilerDumpManager;
import com.intellij.profiler.api.Success;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import com.intellij.xdebugger.impl.breakpoints.XBreakpointUtil;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValuePresentationUtil;
import com.selradex.GoTestProject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Test, debug and profile runs through the registered configuration types, runners, executors and
 * breakpoint type. A fake go in the SDK records its calls: "go test -c" makes the test binary,
 * "go tool test2json" prints the recorded events of calc-test.json (and writes cpu.pprof where
 * -test.cpuprofile points).
 */
public class GoRunDebugHostJobsTest {
  @TempDir
  Path myDir;
  /**
   * Set fresh by openProject before each test; myGoCalls collects one line per go call, its
   * arguments joined by spaces.
   */
  private Path myApp;
  private Path myGoCalls;
  private ProjectImpl myProject;
  private ModuleImpl myModule;

  @BeforeEach
  void openProject() throws IOException {
    myApp = Files.createDirectories(myDir.resolve("calc"));
    Files.writeString(myApp.resolve("calc.go"), "package calc\n\nfunc Add(a, b int) int {\n\treturn a + b\n}\n");
    Path goroot = myDir.resolve("goroot");
    Files.createDirectories(goroot.resolve("src/fmt"));
    Files.writeString(goroot.resolve("VERSION"), "go1.19.8\n");
    Files.writeString(goroot.resolve("src/fmt/print.go"), "package fmt\n");
    // runtime/panic.go is the SDK file where the core dump's top frame is placed, and VERSION
    // matches the TargetGoVersion that FakeDelve reports.
    Files.writeString(Files.createDirectories(goroot.resolve("src/runtime")).resolve("panic.go"), "package runtime\n");
    Path events = copyResource("/com/selradex/testing/calc-test.json", "events.json");
    Path profile = copyResource("/com/selradex/profiler/cpu.pprof", "cpu.pprof");
    myGoCalls = myDir.resolve("go-calls");
    // The script appends "$*" to go-calls, writes an empty executable at any -o path (the test
    // binary of "go test -c"), copies cpu.pprof to any -test.cpuprofile path, and for "go tool"
    // prints the recorded events and exits 1.
    Path go = Files.writeString(Files.createDirectories(goroot.resolve("bin")).resolve("go"),
      "#!/bin/sh\necho \"$*\" >> '" + myGoCalls + "'\n" +
      "cmd=\"$1\"\n" +
      "while [ $# -gt 0 ]; do\n" +
      "  [ \"$1\" = -o ] && printf '#!/bin/sh\\n' > \"$2\" && chmod +x \"$2\"\n" +
      "  [ \"$1\" = -test.cpuprofile ] && cp '" + profile + "' \"$2\"\n" +
      "  shift\n" +
      "done\n" +
      "[ \"$cmd\" = tool ] && cat '" + events + "' && exit 1\n" +
      "exit 0\n");
    // Asserting the result makes setup fail at once if the bit can't be set, instead of failing
    // later when the run starts.
    assertTrue(go.toFile().setExecutable(true));

    myModule = GoTestProject.open("calc", myApp, myApp, goroot);
    myProject = (ProjectImpl)myModule.getProject();
    // the host indexes the project and its SDK
    GoTestProject.index(myProject, myApp, goroot.resolve("src"));
  }

  @Test
  void testRunShowsTreeWithStates() throws Exception {
    CompletableFuture<SMTestProxy.SMRootTestProxy> finished = new CompletableFuture<>();
    // The future is completed by the listener on the test-status topic, so the tree is read only
    // once that listener has fired, not merely once the process has ended.
    myProject.getMessageBus().connect().subscribe(SMTRunnerEventsListener.TEST_STATUS, finished::complete);

    RunContentDescriptor descriptor = run(testConfiguration(), DefaultRunExecutor.getRunExecutorInstance());
    assertTrue(descriptor.getProcessHandler().waitFor(30_000));

    SMTestProxy.SMRootTestProxy root = finished.get(30, TimeUnit.SECONDS);
    // tree(root) starts at the root's children, so the package node comes first, and its failed
    // state comes from the failed TestAdd below it.
    assertEquals("example.com/calc: failed(TestAdd: failed(negative: failed), TestDiv: ignored, TestMul: passed)", tree(root));
    assertEquals(5L, root.getDuration());
  }

  @Test
  void profilerExecutorWritesAndOpensCpuProfile() throws Exception {
    // The CPU profiler is picked by id from the default profiler group's child executors;
    // orElseThrow fails the test if it isn't registered.
    Executor profiler = DefaultProfilerExecutorGroup.Companion.getInstance().childExecutors().stream()
      .filter(executor -> executor.getId().equals("PprofCpuConfigurationType")).findFirst().orElseThrow();
    RunContentDescriptor descriptor = run(testConfiguration(), profiler);
    assertTrue(descriptor.getProcessHandler().waitFor(30_000));

    List<ProfilerDumpDescriptor> dumps = ProfilerDumpManager.Companion.getInstance(myProject).getDumps();
    // Exactly one dump must be registered for the project by the profiled run.
    assertEquals(1, dumps.size());
    String dumpPath = dumps.get(0).getFile().getPath();
    // go-calls holds one line per call, so a path followed by a newline means the dump's file was
    // the last argument of that call.
    assertTrue(Files.readString(myGoCalls).contains("-test.cpuprofile " + dumpPath + "\n"), Files.readString(myGoCalls));
    // getResult() is null until the profile is read, so the test waits for it before checking its
    // type.
    GoTestProject.waitUntil("the profile read", () -> dumps.get(0).getResult() != null);
    Success parsed = assertInstanceOf(Success.class, dumps.get(0).getResult());
    assertEquals(List.of("Samples", "CPU time"), parsed.getData().getCallTrees().stream().map(CallTreeBuildingData::getName).toList());
  }

  @Test
  void userBreakpointReachesDelveAndPauseHaltsProgram() throws Exception {
    Path main = Files.writeString(myApp.resolve("main.go"), "package main\n\nfunc main() {\n\tprintln(Add(1, 2))\n}\n");
    DlvBreakpointType type = (DlvBreakpointType)XBreakpointUtil.findType(DlvBreakpointType.ID);
    assertNotNull(type);
    VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(main.toFile());
    XBreakpointManager breakpoints = XDebuggerManager.getInstance(myProject).getBreakpointManager();
    breakpoints.addLineBreakpoint(type, file.getUrl(), 3, type.createBreakpointProperties(file, 3));
    GoApplicationConfiguration configuration = GoTestProject.application(myModule, GoBuildingRunConfiguration.Kind.FILE);
    configuration.setFilePaths(List.of(main.toString()));
    configuration.setWorkingDirectory(myApp.toString());

    try (FakeDelve delve = new FakeDelve(myDir, false)) {
      // Constructing FakeDelve first sets dlv.path, so the debug runner starts the fake script.
      run(configuration, DefaultDebugExecutor.getDebugExecutorInstance());
      XDebugSession session = delve.session(myProject);
      // the breakpoint reached Delve before the program was continued
      assertEquals("RPCServer.CreateBreakpoint " + main + ":4", delve.request("RPCServer.CreateBreakpoint"));
      // FakeDelve leaves continue unanswered until a halt arrives, so the session must stay
      // running here.
      assertEquals("RPCServer.Command continue", delve.request("RPCServer.Command"));
      assertFalse(session.isPaused());
      // what the program prints (println) reaches the session's console
      delve.waitUntil(() -> ((ConsoleViewImpl)session.getConsoleView()).getText().contains("3\n"));

      // startPausing must turn into a halt; FakeDelve answers it by first replying to the pending
      // continue with the stopped state, which pauses the session.
      session.getDebugProcess().startPausing();
      assertEquals("RPCServer.Command halt", delve.request("RPCServer.Command"));
      delve.waitUntil(session::isPaused);

      // a breakpoint added while debugging reaches Delve at once
      breakpoints.addLineBreakpoint(type, file.getUrl(), 2, type.createBreakpointProperties(file, 2));
      assertEquals("RPCServer.CreateBreakpoint " + main + ":3", delve.request("RPCServer.CreateBreakpoint"));
      session.stop();
    }
  }

  @Test
  void variablesShowTypesWithPackageNamesAndPointerAddresses() throws Exception {
    // A sync source is added to the SDK and indexed so that the locals' sync types have a package
    // to belong to.
    Path sync = Files.createDirectories(myDir.resolve("goroot/src/sync"));
    Files.writeString(sync.resolve("mutex.go"), "package sync\n\ntype Mutex struct{}\n\ntype WaitGroup struct{}\n");
    GoTestProject.index(myProject, sync);
    Path main = Files.writeString(myApp.resolve("main.go"), "package main\n\ntype point struct{ x int }\n\nfunc main() {}\n");
    GoApplicationConfiguration configuration = GoTestProject.application(myModule, GoBuildingRunConfiguration.Kind.FILE);
    configuration.setFilePaths(List.of(main.toString()));

    try (FakeDelve delve = new FakeDelve(myDir, false)) {
      run(configuration, DefaultDebugExecutor.getDebugExecutorInstance());
      XDebugSession session = delve.session(myProject);
      assertEquals("RPCServer.Command continue", delve.request("RPCServer.Command"));
      // session.pause() sends the halt that answers the pending continue, so the frame's locals
      // become available.
      session.pause();
      delve.waitUntil(session::isPaused);
      // the frame's locals as Delve names their types: with the package paths; a pointer shows the address it holds (Delve's decimal)
      assertEquals(List.of("mu (*sync.Mutex) = 0x4000014098", "p (main.point)", "wg (sync.WaitGroup)"), locals(session, delve));
      // DlvSettings.getInstance() is shared, so the setting is restored in finally even when the
      // assertion fails; with it off, mu shows no value.
      DlvSettings.getInstance().showPointerAddresses = false;
      try {
        assertEquals(List.of("mu (*sync.Mutex)", "p (main.point)", "wg (sync.WaitGroup)"), locals(session, delve));
      }
      finally {
        DlvSettings.getInstance().showPointerAddresses = true;
      }
      session.stop();
    }
  }

  /** The paused frame's locals, in name order, each as its name, type and, unless empty, its value. */
  private static List<String> locals(XDebugSession session, FakeDelve delve) throws Exception {
    // Presentations may be set from other threads, hence the concurrent list; each entry is the
    // child's name followed by its presentation.
    List<String> shown = new CopyOnWriteArrayList<>();
    session.getCurrentStackFrame().computeChildren(new XCompositeNode() {
      @Override public void addChildren(@NotNull XValueChildrenList children, boolean last) {
        for (int i = 0; i < children.size(); i++) {
          String name = children.getName(i);
          // Only the XValuePresentation overload records anything; the other setPresentation
          // overload is ignored.
          children.getValue(i).computePresentation(new XValueNode() {
            @Override public void setPresentation(Icon icon, @NotNull XValuePresentation presentation, boolean hasChildren) {
              String value = XValuePresentationUtil.computeValueText(presentation);
              // An empty value text adds nothing, so struct locals such as p show only their type;
              // mu's value 274877989016 is 0x4000014098 (2^38 = 274877906944 plus 0x14098 =
              // 82072).
              shown.add(name + " (" + presentation.getType() + ")" + (value.isEmpty() ? "" : " = " + value));
            }
            @Override public void setPresentation(Icon icon, String type, @NotNull String value, boolean hasChildren) { }
            @Override public boolean isObsolete() { return false; }
          }, XValuePlace.TREE);
        }
      }
      @Override public boolean isObsolete() { return false; }
    });
    // FakeDelve returns exactly three locals, so the list is complete once three presentations are
    // in.
    delve.waitUntil(() -> shown.size() == 3);
    // Each entry starts with the local's name, so sorting the strings orders them by name: mu, p,
    // wg.
    return shown.stream().sorted().toList();
  }

  @Test
  void coreDumpSessionOpensOnceDelveListens() throws Exception {
    List<String> errors = new CopyOnWriteArrayList<>();
    // Collects every message published to the logger named after ExecutionUtil, so the assertion
    // below can demand that none arrived while the dump session started.
    Handler errorLog = new Handler() {
      @Override public void publish(LogRecord record) { errors.add(record.getMessage()); }
      @Override public void flush() { }
      @Override public void close() { }
    };
    java.util.logging.Logger executionLog = java.util.logging.Logger.getLogger("#" + ExecutionUtil.class.getName());
    executionLog.addHandler(errorLog);
    try (FakeDelve delve = new FakeDelve(myDir, true)) {
      // No configuration or executor is involved: the action's session starter is called directly
      // with a binary path and a core file path.
      new GoDebugCoreDumpAction.DlvDebugCoreDumpSessionStarter(myProject, "/tmp/calc", "/tmp/core.1").start();
      XDebugSession session = delve.session(myProject);
      // dlv must be launched in core mode with the binary and the dump, before the "--" that ends
      // its own arguments.
      assertTrue(delve.dlvArguments().contains(" core /tmp/calc /tmp/core.1 --"), delve.dlvArguments());
      // a core dump is not run: its state is shown at once
      delve.waitUntil(session::isPaused);
      // requestsNamed reads the whole history, so this proves that no Command (not even continue)
      // was ever sent.
      assertEquals(List.of(), delve.requestsNamed("RPCServer.Command"));
      // the session was set up for a dump without errors
      assertEquals(List.of(), errors);
      // the dump stopped in the SDK: its top frame is shown in the GOROOT's file
      assertEquals(myDir.resolve("goroot/src/runtime/panic.go").toString(),
                   session.getCurrentStackFrame().getSourcePosition().getFile().getPath());
      session.stop();
    }
    finally {
      // The handler is removed in finally so that it never outlives this test.
      executionLog.removeHandler(errorLog);
    }
  }

  private GoTestRunConfiguration testConfiguration() {
    // A template configuration from the registered type, set to test the whole calc package from
    // its own directory.
    GoTestRunConfiguration configuration = (GoTestRunConfiguration)GoTestRunConfigurationType.getInstance()
      .getFactory().createTemplateConfiguration(myProject);
    configuration.setName("calc tests");
    configuration.setModule(myModule);
    configuration.setKind(GoBuildingRunConfiguration.Kind.PACKAGE);
    configuration.setPackage("example.com/calc");
    configuration.setWorkingDirectory(myApp.toString());
    return configuration;
  }

  /** Runs the configuration through the runner the host picks for the executor; the started run's descriptor. */
  private RunContentDescriptor run(GoRunConfigurationBase<?> configuration, Executor executor) throws Exception {
    return GoTestProject.execute(ExecutionEnvironmentBuilder.create(myProject, executor, configuration).build());
  }

  private static String tree(SMTestProxy node) {
    return node.getChildren().stream().map(child -> {
      // Checks run in the order defect, ignored, passed; a node that matches none of these shows
      // as running.
      String state = child.isDefect() ? "failed" : child.isIgnored() ? "ignored" : child.isPassed() ? "passed" : "running";
      // Children are nested in parentheses after their parent, and siblings are joined by ", ";
      // for example, TestAdd with one failed child gives "TestAdd: failed(negative: failed)".
      return child.getName() + ": " + state + (child.getChildren().isEmpty() ? "" : "(" + tree(child) + ")");
    }).collect(Collectors.joining(", "));
  }

  private Path copyResource(String name, String target) throws IOException {
    try (InputStream stream = getClass().getResourceAsStream(name)) {
      // A missing resource fails with its name instead of a NullPointerException in Files.copy.
      assertNotNull(stream, name);
      Path path = myDir.resolve(target);
      // Files.copy fails if the target exists; each test gets a new @TempDir, so the target is
      // always new.
      Files.copy(stream, path);
      return path;
    }
  }

  /**
   * Plays dlv: the file set as dlv.path is a script that records its arguments, prints what
   * main.go prints (Delve passes the program's output through as its own) and waits; the
   * server then starts listening at the address given with --listen, a moment later, as Delve
   * does while it loads the program. It answers the JSON-RPC requests with recorded replies: the
   * program stopped at a breakpoint of main.go (state-reply.json) with three locals, a core dump in the SDK's
   * runtime/panic.go; a "continue" is answered only when a "halt" comes, and until then the state
   * says running.
   */
  public static final class FakeDelve implements AutoCloseable {
    private final Path myDir;
    private final boolean myCoreDump;
    private final Path myArguments;
    private final Path myPid;
    /**
     * request() takes entries off myRequests, while myAllRequests keeps the full history for
     * requestsNamed and error messages.
     */
    private final BlockingQueue<String> myRequests = new LinkedBlockingQueue<>();
    private final List<String> myAllRequests = new CopyOnWriteArrayList<>();
    private final String myStoppedState;
    /** Where a core dump stopped: a file of the SDK, as Delve names it. */
    private final String myPanicFile;
    /**
     * Field initializers run before the constructor body, so this reads the previous dlv.path
     * before it is replaced.
     */
    private final String myOldDlvPath = System.getProperty("dlv.path");
    /**
     * serve waits for the script's arguments, so the thread can start before dlv is launched.
     */
    private final Thread myServer = new Thread(this::serve, "fake dlv");
    private volatile ServerSocket mySocket;

    public FakeDelve(Path dir, boolean coreDump) throws IOException {
      myDir = dir;
      myArguments = dir.resolve("dlv-args");
      myPid = dir.resolve("dlv-pid");
      myPanicFile = dir.resolve("goroot/src/runtime/panic.go").toString();
      myCoreDump = coreDump;
      // $$ is recorded before exec, and exec keeps the process id, so myPid names the sleeping
      // process that close() destroys; "3" on stderr is what main.go's println(Add(1, 2)) prints.
      Path dlv = Files.writeString(myDir.resolve("dlv"), "#!/bin/sh\necho $$ > '" + myPid + "'\necho \"$*\" > '" + myArguments + "'\n" +
        "echo 3 >&2\nexec sleep 120\n");
      assertTrue(dlv.toFile().setExecutable(true));
      System.setProperty("dlv.path", dlv.toString());
      // The state is kept as raw JSON text from the resource's result.State, so it can be spliced
      // into replies and edited with string replaces.
      String state = JsonParser.parseString(new String(FakeDelve.class.getResourceAsStream("/com/selradex/dlv/state-reply.json").readAllBytes(), StandardCharsets.UTF_8))
        .getAsJsonObject().get("result").getAsJsonObject().get("State").toString();
      // For a core dump, the recorded state's main.go path becomes the GOROOT's runtime/panic.go,
      // so the top frame resolves into the SDK.
      myStoppedState = coreDump ? state.replace("/home/dev/calc/main.go", myPanicFile) : state;
      // As a daemon, a server still blocked in accept doesn't keep the JVM alive.
      myServer.setDaemon(true);
      myServer.start();
    }

    String dlvArguments() throws Exception {
      // The file is created empty by the shell's redirection before echo writes to it, so only a
      // non-empty file means the arguments are complete.
      waitUntil(() -> Files.exists(myArguments) && Files.size(myArguments) > 0);
      return Files.readString(myArguments);
    }

    /** The session that the run or action started, once dlv is connected. */
    public XDebugSession session(ProjectImpl project) throws Exception {
      // The session exists only after a DlvDebugProcess has been registered; the first one
      // registered is used.
      waitUntil(() -> !XDebuggerManager.getInstance(project).getDebugProcesses(DlvDebugProcess.class).isEmpty());
      return XDebuggerManager.getInstance(project).getDebugProcesses(DlvDebugProcess.class).get(0).getSession();
    }

    /** The next request of the kind, as its method and its breakpoint or command. */
    public String request(String method) throws InterruptedException {
      while (true) {
        // Each poll waits up to 30 seconds, and requests of other methods are dropped, so a later
        // request() call can't see them.
        String request = myRequests.poll(30, TimeUnit.SECONDS);
        assertNotNull(request, "no " + method + " request; all: " + myAllRequests);
        if (request.startsWith(method)) return request;
      }
    }

    List<String> requestsNamed(String method) {
      return myAllRequests.stream().filter(request -> request.startsWith(method)).toList();
    }

    public void waitUntil(Callable<Boolean> condition) throws Exception {
      long deadline = System.currentTimeMillis() + 30_000;
      while (!condition.call()) {
        // The timeout message lists every request so far, including any "server failed" entry, to
        // show where the exchange stopped.
        assertTrue(System.currentTimeMillis() < deadline, "timed out; requests: " + myAllRequests);
        Thread.sleep(20);
      }
    }

    private void serve() {
      try {
        // The host and port are taken from the --listen argument that the IDE passed to dlv.
        Matcher listen = Pattern.compile("--listen=(\\S+):(\\d+)").matcher(dlvArguments());
        assertTrue(listen.find());
        // Listening starts late on purpose, so the client must keep trying to connect until the
        // port opens.
        Thread.sleep(300);
        // Backlog 1 and a single accept: one client connection serves the whole session.
        mySocket = new ServerSocket(Integer.parseInt(listen.group(2)), 1, InetAddress.getByName(listen.group(1)));
        try (Socket client = mySocket.accept();
             BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8)) {
          // The id of an unanswered continue, or -1 if none is pending.
          int pendingContinue = -1;
          for (String line; (line = in.readLine()) != null; ) {
            JsonObject request = JsonParser.parseString(line).getAsJsonObject();
            int id = request.get("id").getAsInt();
            String method = request.get("method").getAsString();
            JsonObject params = request.getAsJsonArray("params").get(0).getAsJsonObject();
            String name = method.equals("RPCServer.Command") ? " " + params.get("name").getAsString()
                          : method.equals("RPCServer.CreateBreakpoint") ? " " + params.getAsJsonObject("Breakpoint").get("file").getAsString() +
                                                                          ":" + params.getAsJsonObject("Breakpoint").get("line").getAsInt() : "";
            myAllRequests.add(method + name);
            myRequests.add(method + name);
            // No reply is sent here: the client's continue stays blocked until a halt comes.
            if (name.equals(" continue")) {
              pendingContinue = id;
              continue;
            }
            // The held continue is answered first with the stopped state, then the halt itself
            // gets its reply below.
            if (name.equals(" halt") && pendingContinue >= 0) {
              reply(out, pendingContinue, "{\"State\":" + myStoppedState + "}");
              pendingContinue = -1;
            }
            // While a continue is pending, other requests see the same state with Running flipped
            // to true, which relies on the resource containing that exact text.
            String state = pendingContinue >= 0 ? myStoppedState.replace("\"Running\":false", "\"Running\":true") : myStoppedState;
            reply(out, id, switch (method) {
              case "RPCServer.State", "RPCServer.Command" -> "{\"State\":" + state + "}";
              case "RPCServer.GetVersion" -> "{\"DelveVersion\":\"1.20.2\",\"APIVersion\":2,\"TargetGoVersion\":\"go1.19.8\"," +
                                             "\"MinSupportedVersionOfGo\":\"1.18.0\"}";
              // Recorded reports true only for a core dump session.
              case "RPCServer.Recorded" -> "{\"Recorded\":" + myCoreDump + ",\"TraceDirectory\":\"\"}";
              case "RPCServer.CreateBreakpoint" -> "{\"Breakpoint\":{\"id\":1}}";
              case "RPCServer.ListGoroutines" -> "{\"Goroutines\":[],\"Nextg\":-1}";
              case "RPCServer.IsMulticlient" -> "{\"IsMulticlient\":false}";
              case "RPCServer.AttachedToExistingProcess" -> "{\"Answer\":false}";
              // The SDK's panic.go is the only listed source, which lets the core dump's frame map
              // to a GOROOT file.
              case "RPCServer.ListSources" -> "{\"Sources\":[\"" + myPanicFile + "\"]}";
              // mu's value is the decimal address, and its child carries the same address as a
              // number.
              case "RPCServer.ListLocalVars" -> "{\"Variables\":[{\"name\":\"wg\",\"type\":\"sync.WaitGroup\",\"kind\":25}," +
                                               "{\"name\":\"mu\",\"type\":\"*sync.Mutex\",\"kind\":22,\"value\":\"274877989016\"," +
                                               "\"children\":[{\"type\":\"sync.Mutex\",\"kind\":25,\"addr\":274877989016}]},{\"name\":\"p\",\"type\":\"main.point\",\"kind\":25}]}";
              default -> "{}";
            });
          }
        }
      }
      catch (Exception e) {
        // Any Exception ends the server and is recorded, so it appears in later timeout and
        // request() failure messages.
        myAllRequests.add("server failed: " + e);
      }
    }

    /**
     * Replies are one JSON object per line, matching the line-by-line reads of requests; a flush
     * sends each reply at once.
     */
    private void reply(Writer out, int id, String result) throws IOException {
      out.write("{\"id\":" + id + ",\"result\":" + result + ",\"error\":null}\n");
      out.flush();
    }

    @Override
    public void close() throws Exception {
      // If dlv.path was unset before, it is cleared rather than set, so no later test sees a
      // leftover path.
      if (myOldDlvPath == null) System.clearProperty("dlv.path");
      else System.setProperty("dlv.path", myOldDlvPath);
      // The socket is null if the server never got as far as listening.
      if (mySocket != null) mySocket.close();
      // the fake dlv, unlike Delve, doesn't end when the debugger detaches
      if (Files.exists(myPid)) ProcessHandle.of(Long.parseLong(Files.readString(myPid).trim())).ifPresent(ProcessHandle::destroy);
    }
  }
}
