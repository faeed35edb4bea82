/*
 * Checks that running a Go application configuration with the default run executor goes through
 * GoBuildingRunner, which calls the SDK's go to build the package and then starts the binary it
 * built. A shell script in the temporary GOROOT's bin takes go's place. It records its working
 * directory and arguments, and it writes a small program at the -o path. The test then checks the
 * exact build command line and checks that the built program's output reaches the run console.
 */
package com.selradex.execution;

import com.intellij.execution.executors.DefaultRunExecutor;
import com.selradex.execution.application.GoApplicationConfiguration;
import com.selradex.project.GoModuleSettings;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.selradex.GoTestProject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** An application configuration run through the registered runner: go build with the runner's flags, then the built program. */
class GoApplicationCommandLineTest {
  @TempDir
  Path myDir;

  @Test
  void runBuildsThenStartsProgram() throws Exception {
    Path app = Files.createDirectories(myDir.resolve("app"));
    // main.go gives the package a source to build, and the VERSION file and src/fmt lay out the
    // directory that GoTestProject.open is given as the SDK root.
    Files.writeString(app.resolve("main.go"), "package main\n\nfunc main() {}\n");
    Path goroot = myDir.resolve("goroot");
    Files.createDirectories(goroot.resolve("src/fmt"));
    Files.writeString(goroot.resolve("VERSION"), "go1.22.0\n");
    Files.writeString(goroot.resolve("src/fmt/print.go"), "package fmt\n");
    // The fake go records its directory and arguments, and "builds" a script at the -o path.
    Path record = myDir.resolve("go-args");
    // pwd and then each argument go on their own lines, so the record reads back as a list whose
    // first entry is the working directory; the loop keeps the value that follows -o, and the
    // script written there prints one line when run.
    Path go = Files.writeString(Files.createDirectories(goroot.resolve("bin")).resolve("go"),
      "#!/bin/sh\n{ pwd; printf '%s\\n' \"$@\"; } > '" + record + "'\n" +
      "while [ $# -gt 0 ]; do [ \"$1\" = -o ] && out=\"$2\"; shift; done\n" +
      "printf '#!/bin/sh\\necho built program ran\\n' > \"$out\" && chmod +x \"$out\"\n");
    go.toFile().setExecutable(true);

    ModuleImpl module = GoTestProject.open("app", app, app, goroot);
    ProjectImpl project = (ProjectImpl)module.getProject();
    // These flags reach the command line only together with setUseCustomBuildTags(true) below,
    // which turns them into "-tags integration".
    GoModuleSettings.getInstance(module).getBuildTargetSettings().customFlags = new String[]{"integration"};

    GoApplicationConfiguration configuration = GoTestProject.application(module, GoBuildingRunConfiguration.Kind.PACKAGE);
    configuration.setPackage("example.com/app");
    configuration.setWorkingDirectory(app.toString());
    configuration.setOutputDirectory(myDir.resolve("out").toString());
    // The tool params are split on spaces: this string becomes the two arguments "-race" and
    // "-ldflags=-s", placed right after "build".
    configuration.setGoToolParams("-race -ldflags=-s");
    configuration.setUseCustomBuildTags(true);

    ExecutionEnvironment environment = ExecutionEnvironmentBuilder.create(project, DefaultRunExecutor.getRunExecutorInstance(), configuration).build();
    // The asserted command line is this runner's work, so the host must have picked it for this
    // executor and configuration.
    assertEquals(GoBuildingRunner.class, environment.getRunner().getClass());
    RunContentDescriptor descriptor = GoTestProject.execute(environment);
    assertTrue(descriptor.getProcessHandler().waitFor(30_000));

    // Expected order: the working directory (from pwd), build, the tool params, -tags with the
    // module's flags, -o with out/application under the output directory, then the package.
    assertEquals(List.of(app.toString(), "build", "-race", "-ldflags=-s", "-tags", "integration",
                         "-o", myDir.resolve("out/application").toString(), "example.com/app"),
                 Files.readAllLines(record));
    // Only the script written at the -o path prints this line, so finding it proves the built file
    // ran after the build.
    String console = ((ConsoleViewImpl)descriptor.getExecutionConsole()).getText();
    assertTrue(console.contains("built program ran\n"), console);
  }
}
