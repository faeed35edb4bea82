package com.selradex.execution;

import com.selradex.execution.application.GoApplicationConfiguration;
import com.selradex.execution.application.GoApplicationRunConfigurationType;
import com.selradex.project.GoModuleSettings;
import com.intellij.execution.Executor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.selradex.GoTestProject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** An application configuration run through the registered runner: go build with the runner's flags, then the built program. */
public class GoApplicationCommandLineTest {
  @TempDir
  Path myDir;

  @Test
  void runBuildsThenStartsProgram() throws Exception {
    Path app = Files.createDirectories(myDir.resolve("app"));
    Files.writeString(app.resolve("main.go"), "package main\n\nfunc main() {}\n");
    Path goroot = myDir.resolve("goroot");
    Files.createDirectories(goroot.resolve("src/fmt"));
    Files.writeString(goroot.resolve("VERSION"), "go1.22.0\n");
    Files.writeString(goroot.resolve("src/fmt/print.go"), "package fmt\n");
    // The fake go records its directory and arguments, and "builds" a script at the -o path.
    Path record = myDir.resolve("go-args");
    Path go = Files.writeString(Files.createDirectories(goroot.resolve("bin")).resolve("go"),
      "#!/bin/sh\n{ pwd; printf '%s\\n' \"$@\"; } > '" + record + "'\n" +
      "while [ $# -gt 0 ]; do [ \"$1\" = -o ] && out=\"$2\"; shift; done\n" +
      "printf '#!/bin/sh\\necho built program ran\\n' > \"$out\" && chmod +x \"$out\"\n");
    go.toFile().setExecutable(true);

    ModuleImpl module = GoTestProject.open("app", app, app, goroot);
    ProjectImpl project = (ProjectImpl)module.getProject();
    GoModuleSettings.getInstance(module).getBuildTargetSettings().customFlags = new String[]{"integration"};

    GoApplicationConfiguration configuration = (GoApplicationConfiguration)GoApplicationRunConfigurationType.getInstance()
      .getFactory().createTemplateConfiguration(project);
    configuration.setModule(module);
    configuration.setKind(GoBuildingRunConfiguration.Kind.PACKAGE);
    configuration.setPackage("example.com/app");
    configuration.setWorkingDirectory(app.toString());
    configuration.setOutputDirectory(myDir.resolve("out").toString());
    configuration.setGoToolParams("-race -ldflags=-s");
    configuration.setUseCustomBuildTags(true);

    ExecutionEnvironment environment = ExecutionEnvironmentBuilder.create(project, new RunExecutor(), configuration).build();
    assertEquals(GoBuildingRunner.class, environment.getRunner().getClass());
    RunContentDescriptor descriptor = execute(environment);
    assertTrue(descriptor.getProcessHandler().waitFor(30_000));

    assertEquals(List.of(app.toString(), "build", "-race", "-ldflags=-s", "-tags", "integration",
                         "-o", myDir.resolve("out/application").toString(), "example.com/app"),
                 Files.readAllLines(record));
    String console = ((ConsoleViewImpl)descriptor.getExecutionConsole()).getText();
    assertTrue(console.contains("built program ran\n"), console);
  }

  /** Executes the environment through its runner; the descriptor of the started process. */
  public static RunContentDescriptor execute(ExecutionEnvironment environment) throws Exception {
    CompletableFuture<RunContentDescriptor> started = new CompletableFuture<>();
    environment.setCallback(new ProgramRunner.Callback() {
      @Override public void processStarted(RunContentDescriptor descriptor) { started.complete(descriptor); }
      @Override public void processNotStarted(Throwable error) { started.completeExceptionally(error); }
    });
    environment.getRunner().execute(environment);
    return started.get(60, TimeUnit.SECONDS);
  }

  /** The plain run executor. */
  public static final class RunExecutor extends Executor {
    @Override public String getId() { return "Run"; }
    @Override public String getToolWindowId() { return "Run"; }
    @Override public Icon getToolWindowIcon() { return null; }
    @Override public Icon getIcon() { return null; }
    @Override public Icon getDisabledIcon() { return null; }
    @Override public String getDescription() { return "Run"; }
    @Override public String getActionName() { return "Run"; }
    @Override public String getStartActionText() { return "Run"; }
    @Override public String getContextActionId() { return "RunClass"; }
    @Override public String getHelpId() { return null; }
  }
}
