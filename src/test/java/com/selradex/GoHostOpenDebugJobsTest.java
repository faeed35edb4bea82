/*
 * Exercises three host integrations for Go projects. The first writes a go.mod module and a
 * GOROOT, and registers that GOROOT as a known SDK. It then indexes and opens the project, polls
 * until the SDK is chosen, Go support is on and the module's import resolves, and ends with a run
 * configuration check. The second opens the Go code style settings page, selects its Imports tab
 * and records the tab shown. The third debugs a built file against FakeDelve and checks, in order,
 * the RPC commands sent when pausing, stepping, resuming and adding a breakpoint while the program
 * runs.
 */
package com.selradex;

import com.intellij.application.options.CodeStyleConfigurableWrapper;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.impl.breakpoints.XBreakpointUtil;
import com.selradex.dlv.breakpoint.DlvBreakpointType;
import com.selradex.execution.GoBuildingRunConfiguration;
import com.selradex.execution.GoRunDebugHostJobsTest;
import com.selradex.i18n.GoBundle;
import com.selradex.execution.application.GoApplicationConfiguration;
import com.selradex.project.GoModuleSettings;
import com.selradex.psi.GoImportSpec;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.combobox.GoSdkList;
import com.selradex.vgo.configuration.VgoProjectSettings;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static com.selradex.GoTestProject.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The host's part in opening a go.mod folder, the Go code style page and the debugger's controls. */
class GoHostOpenDebugJobsTest {
  @TempDir
  Path myDir;

  @Test
  void openingGoModFolderRunsDirectoryConfigurators() throws Exception {
    Path app = myDir.resolve("app");
    Path goroot = myDir.resolve("goroot");
    GoTestProject.write(myDir, Map.of(
      "app/go.mod", "module example.com/app\n\ngo 1.18\n",
      "app/main.go", "package main\n\nimport \"example.com/app/calc\"\n\nfunc main() {\n\tprintln(calc.Add(1, 2))\n}\n",
      "app/calc/calc.go", "package calc\n\nfunc Add(a, b int) int {\n\treturn a + b\n}\n",
      "goroot/VERSION", "go1.99.0\n",
      "goroot/src/fmt/print.go", "package fmt\n"));
    // The module is created without opening its project, so the SDK list and the index below are
    // in place before openProject runs the configurators.
    ModuleImpl module = GoTestProject.module("app", app, app);
    // a Go SDK the user has added before; the folder is indexed as the host indexes it on opening
    GoSdkList.getInstance().addSdk(VfsUtilCore.pathToUrl(goroot.toString()));
    GoSdkList.getInstance().reloadSdks(sdks -> {});
    ProjectImpl project = (ProjectImpl)module.getProject();
    GoTestProject.index(project, app, goroot.resolve("src"));
    ProjectManager.getInstance().openProject(project);

    // These states are polled with waitUntil rather than asserted, since they may be set after
    // openProject returns. The chosen SDK must be the GOROOT added above, compared by URL.
    waitUntil("SDK guessed", () -> GoSdkService.getInstance(project).getSdk(module).getHomeUrl().equals(VfsUtilCore.pathToUrl(goroot.toString())));
    waitUntil("Go support on", () -> GoModuleSettings.getInstance(module).isGoSupportEnabled());
    // Go module integration is asserted directly once Go support is on, with no wait of its own.
    assertTrue(VgoProjectSettings.getInstance(project).isIntegrationEnabled());
    PsiFile main = read(() -> PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(app.resolve("main.go").toFile())));
    GoImportSpec spec = read(() -> PsiTreeUtil.findChildOfType(main, GoImportSpec.class));
    // The example.com/app/calc import spec must resolve to exactly one target, the app/calc folder
    // under the module root.
    waitUntil("the import resolves", () -> read(() -> spec.resolve(ResolveState.initial())).size() == 1);
    GoApplicationConfiguration configuration = GoTestProject.application(module, GoBuildingRunConfiguration.Kind.PACKAGE);
    configuration.setPackage("example.com/app");
    configuration.setWorkingDirectory(app.toString());
    // checkConfiguration throws on an invalid setup, so completing it in a read action is the
    // assertion that the package path and working directory are accepted.
    ReadAction.run(configuration::checkConfiguration);
  }

  @Test
  void goCodeStylePageOpensAtImportsTab() {
    // as the "Change import sorting settings" fix opens it: the page of id getConfigurableId("Go"), its Imports tab selected
    Project project = GoTestProject.module("style", myDir, myDir).getProject();
    String imports = GoBundle.message("go.fmt.imports.tab.title");
    List<String> shown = new ArrayList<>();
    // The first lambda picks the page whose id matches the Go code style configurable id. The
    // second runs on that page: it selects the Imports tab before creating the component, then
    // records the selected tab's title.
    ShowSettingsUtil.getInstance().showSettingsDialog(project, page -> page instanceof CodeStyleConfigurableWrapper wrapper &&
                                                                       wrapper.getId().equals(CodeStyleConfigurableWrapper.getConfigurableId("Go")), page -> {
      ((CodeStyleConfigurableWrapper)page).selectTab(imports);
      JTabbedPane tabs = (JTabbedPane)page.createComponent();
      shown.add(tabs.getTitleAt(tabs.getSelectedIndex()));
    });
    // One entry shows the callback ran once, on the matching page, and that the selection held
    // when the component was built.
    assertEquals(List.of(imports), shown);
  }

  @Test
  void resumedSessionHaltsDelveForNewBreakpoint() throws Exception {
    Path app = myDir.resolve("app");
    Path goroot = myDir.resolve("goroot");
    GoTestProject.write(myDir, Map.of(
      "app/main.go", "package main\n\nfunc main() {\n\tprintln(1)\n\tprintln(2)\n}\n",
      "goroot/VERSION", "go1.19.8\n",
      "goroot/src/fmt/print.go", "package fmt\n",
      // "go build -o FILE" makes an empty program
      "goroot/bin/go", "#!/bin/sh\nwhile [ $# -gt 0 ]; do [ \"$1\" = -o ] && printf '#!/bin/sh\\n' > \"$2\" && chmod +x \"$2\"; shift; done\n"));
    // setExecutable returns false if the bit could not be set, so asserting it fails early instead
    // of at build time.
    assertTrue(goroot.resolve("bin/go").toFile().setExecutable(true));
    ModuleImpl module = GoTestProject.open("app", app, app, goroot);
    ProjectImpl project = (ProjectImpl)module.getProject();
    GoTestProject.index(project, app, goroot.resolve("src"));
    GoApplicationConfiguration configuration = GoTestProject.application(module, GoBuildingRunConfiguration.Kind.FILE);
    configuration.setFilePaths(List.of(app.resolve("main.go").toString()));
    configuration.setWorkingDirectory(app.toString());

    // try-with-resources closes FakeDelve even when an assertion fails. Each request is compared
    // as the RPC method name followed by its command or argument.
    try (GoRunDebugHostJobsTest.FakeDelve delve = new GoRunDebugHostJobsTest.FakeDelve(myDir, false)) {
      GoTestProject.execute(ExecutionEnvironmentBuilder.create(project, DefaultDebugExecutor.getDebugExecutorInstance(), configuration).build());
      XDebugSession session = delve.session(project);
      // The session starts by continuing the program, so continue is the first command seen.
      assertEquals("RPCServer.Command continue", delve.request("RPCServer.Command"));
      // pause sends halt. waitUntil then lets the session register the stop before the first step
      // is issued.
      session.pause();
      assertEquals("RPCServer.Command halt", delve.request("RPCServer.Command"));
      delve.waitUntil(session::isPaused);
      // Step Over, Into and Out: each Delve command the session runs until it stops again
      session.stepOver(false);
      assertEquals("RPCServer.Command next", delve.request("RPCServer.Command"));
      delve.waitUntil(session::isPaused);
      session.stepInto();
      assertEquals("RPCServer.Command step", delve.request("RPCServer.Command"));
      delve.waitUntil(session::isPaused);
      session.stepOut();
      assertEquals("RPCServer.Command stepOut", delve.request("RPCServer.Command"));
      delve.waitUntil(session::isPaused);
      session.resume();
      // isPaused is already false right after resume, before Delve's continue is checked.
      assertFalse(session.isPaused());
      assertEquals("RPCServer.Command continue", delve.request("RPCServer.Command"));

      // a breakpoint added while the program runs: Delve is halted for it, then the program goes on
      VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(app.resolve("main.go").toFile());
      DlvBreakpointType type = (DlvBreakpointType)XBreakpointUtil.findType(DlvBreakpointType.ID);
      // The line index is zero-based: 4 is the println(2) line, which Delve receives one-based as
      // main.go:5, as the next assertions show.
      XDebuggerManager.getInstance(project).getBreakpointManager().addLineBreakpoint(type, file.getUrl(), 4, type.createBreakpointProperties(file, 4));
      // The plug-in halts the running program, creates the breakpoint, then continues, and the
      // three requests must arrive in that order.
      assertEquals("RPCServer.Command halt", delve.request("RPCServer.Command"));
      assertEquals("RPCServer.CreateBreakpoint " + app.resolve("main.go") + ":5", delve.request("RPCServer.CreateBreakpoint"));
      assertEquals("RPCServer.Command continue", delve.request("RPCServer.Command"));
      // the program stopped by that halt is not shown as paused
      assertFalse(session.isPaused());
      // The session is stopped inside the try, so FakeDelve is closed only after the session has
      // ended.
      session.stop();
    }
  }
}
