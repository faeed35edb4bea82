package com.selradex.execution;

import com.selradex.execution.testing.GoTestRunConfiguration;
import com.selradex.execution.testing.GoTestRunConfigurationType;
import com.selradex.sdk.GoSdkService;
import com.intellij.execution.Executor;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsListener;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.profiler.DefaultProfilerExecutorGroup;
import com.intellij.profiler.api.CallTreeBuildingData;
import com.intellij.profiler.api.ProfilerDumpDescriptor;
import com.intellij.profiler.api.ProfilerDumpManager;
import com.intellij.profiler.api.Success;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Test, debug and profile runs through the registered configuration types, runners, executors and
 * breakpoint type. A fake go in the SDK records its calls: "go test -c" makes the test binary,
 * "go tool test2json" prints the recorded events of calc-test.json (and writes cpu.pprof where
 * -test.cpuprofile points).
 */
class GoRunDebugHostJobsTest {
  @TempDir
  Path myDir;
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
    Path events = copyResource("/com/selradex/testing/calc-test.json", "events.json");
    Path profile = copyResource("/com/selradex/profiler/cpu.pprof", "cpu.pprof");
    myGoCalls = myDir.resolve("go-calls");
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
    assertTrue(go.toFile().setExecutable(true));

    PluginDescriptorLoader.loadAll();
    myProject = new ProjectImpl("calc", myApp.toString(), false);
    myModule = new ModuleImpl("calc", myProject, myApp.resolve("calc.iml").toString());
    ModuleRootManager.getInstance(myModule).addContentRoot(LocalFileSystem.getInstance().findFileByIoFile(myApp.toFile()));
    ModuleManager.getInstance(myProject).addModule(myModule);
    ProjectManager.getInstance().openProject(myProject);
    ApplicationManager.getApplication().invokeAndWait(() -> GoSdkService.getInstance(myProject).setSdkHomePath(goroot.toString()));
  }

  @Test
  void testRunShowsTreeWithStates() throws Exception {
    CompletableFuture<SMTestProxy.SMRootTestProxy> finished = new CompletableFuture<>();
    myProject.getMessageBus().connect().subscribe(SMTRunnerEventsListener.TEST_STATUS, finished::complete);

    RunContentDescriptor descriptor = run(testConfiguration(), new GoApplicationCommandLineTest.RunExecutor());
    assertTrue(descriptor.getProcessHandler().waitFor(30_000));

    SMTestProxy.SMRootTestProxy root = finished.get(30, TimeUnit.SECONDS);
    assertEquals("example.com/calc: failed(TestAdd: failed(negative: failed), TestDiv: ignored, TestMul: passed)", tree(root));
    assertEquals(5L, root.getDuration());
  }

  @Test
  void profilerExecutorWritesAndOpensCpuProfile() throws Exception {
    Executor profiler = DefaultProfilerExecutorGroup.Companion.getInstance().childExecutors().stream()
      .filter(executor -> executor.getId().equals("PprofCpuConfigurationType")).findFirst().orElseThrow();
    RunContentDescriptor descriptor = run(testConfiguration(), profiler);
    assertTrue(descriptor.getProcessHandler().waitFor(30_000));

    List<ProfilerDumpDescriptor> dumps = ProfilerDumpManager.Companion.getInstance(myProject).getDumps();
    assertEquals(1, dumps.size());
    String dumpPath = dumps.get(0).getFile().getPath();
    assertTrue(Files.readString(myGoCalls).contains("-test.cpuprofile " + dumpPath + "\n"), Files.readString(myGoCalls));
    long deadline = System.currentTimeMillis() + 30_000;
    while (dumps.get(0).getResult() == null && System.currentTimeMillis() < deadline) Thread.sleep(50);
    Success parsed = assertInstanceOf(Success.class, dumps.get(0).getResult());
    assertEquals(List.of("Samples", "CPU time"), parsed.getData().getCallTrees().stream().map(CallTreeBuildingData::getName).toList());
  }

  private GoTestRunConfiguration testConfiguration() {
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
    return GoApplicationCommandLineTest.execute(ExecutionEnvironmentBuilder.create(myProject, executor, configuration).build());
  }

  private static String tree(SMTestProxy node) {
    return node.getChildren().stream().map(child -> {
      String state = child.isDefect() ? "failed" : child.isIgnored() ? "ignored" : child.isPassed() ? "passed" : "running";
      return child.getName() + ": " + state + (child.getChildren().isEmpty() ? "" : "(" + tree(child) + ")");
    }).collect(Collectors.joining(", "));
  }

  private Path copyResource(String name, String target) throws IOException {
    try (InputStream stream = getClass().getResourceAsStream(name)) {
      assertNotNull(stream, name);
      Path path = myDir.resolve(target);
      Files.copy(stream, path);
      return path;
    }
  }
}
