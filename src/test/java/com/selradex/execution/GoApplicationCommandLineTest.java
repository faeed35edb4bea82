package com.selradex.execution;

import com.selradex.execution.application.GoApplicationConfiguration;
import com.selradex.execution.application.GoApplicationRunConfigurationType;
import com.selradex.execution.application.GoApplicationRunningState;
import com.selradex.project.GoModuleSettings;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoCommandLineParameter;
import com.selradex.util.GoExecutor;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The go build command line an application configuration yields, as the state and the building runner put it together. */
class GoApplicationCommandLineTest {
  @TempDir
  Path myDir;

  @Test
  void packageBuildCommandLine() throws Exception {
    Path app = Files.createDirectories(myDir.resolve("app"));
    Files.writeString(app.resolve("main.go"), "package main\n\nfunc main() {}\n");
    Path goroot = myDir.resolve("goroot");
    Files.createDirectories(goroot.resolve("src/fmt"));
    Files.writeString(goroot.resolve("VERSION"), "go1.22.0\n");
    Files.writeString(goroot.resolve("src/fmt/print.go"), "package fmt\n");
    // A go binary only has to be there for the SDK to name it; nothing runs it.
    Path go = Files.writeString(Files.createDirectories(goroot.resolve("bin")).resolve("go"), "#!/bin/sh\necho \"$@\"\n");
    go.toFile().setExecutable(true);

    PluginDescriptorLoader.loadAll();
    ProjectImpl project = new ProjectImpl("app", app.toString(), false);
    VirtualFile root = LocalFileSystem.getInstance().findFileByIoFile(app.toFile());
    ModuleImpl module = new ModuleImpl("app", project, app.resolve("app.iml").toString());
    ModuleRootManager.getInstance(module).addContentRoot(root);
    ModuleManager.getInstance(project).addModule(module);
    ProjectManager.getInstance().openProject(project);
    ApplicationManager.getApplication().invokeAndWait(() -> GoSdkService.getInstance(project).setSdkHomePath(goroot.toString()));
    GoModuleSettings.getInstance(module).getBuildTargetSettings().customFlags = new String[]{"integration"};

    GoApplicationConfiguration configuration = (GoApplicationConfiguration)GoApplicationRunConfigurationType.getInstance()
      .getFactory().createTemplateConfiguration(project);
    configuration.setModule(module);
    configuration.setKind(GoBuildingRunConfiguration.Kind.PACKAGE);
    configuration.setPackage("example.com/app");
    configuration.setWorkingDirectory(app.toString());
    configuration.setGoToolParams("-race -ldflags=-s");
    configuration.setUseCustomBuildTags(true);

    ExecutionEnvironment environment = new ExecutionEnvironment(new RunExecutor(), new GoBuildingRunner(), project, configuration, null);
    GoApplicationRunningState state = (GoApplicationRunningState)configuration.getState(environment.getExecutor(), environment);
    // The steps of the building runner: the state's build executor, then the output, the debug flags and the target.
    String output = myDir.resolve("out/app").toString();
    GoExecutor executor = state.createBuildExecutor()
      .withParameters(GoCommandLineParameter.string("-o"), GoCommandLineParameter.path(output))
      .withParameters(state.getAdditionalBuildParams())
      .withParameters(Objects.requireNonNull(state.getBuildingTarget()).toArray(GoCommandLineParameter.EMPTY_ARRAY));
    GeneralCommandLine commandLine = executor.createLocalCommandLine();

    assertEquals(go.toString(), commandLine.getExePath());
    assertEquals(List.of("build", "-race", "-ldflags=-s", "-tags", "integration", "-o", output, "example.com/app"),
                 commandLine.getParameters());
    assertEquals(app.toString(), commandLine.getWorkDirectory().getPath());
  }

  /** The plain run executor. */
  private static final class RunExecutor extends Executor {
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
