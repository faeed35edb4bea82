/*
 * Drives real host actions against a fresh project and checks the visible result: which tool
 * window is shown or active, what a console holds, and how a lesson's task index moves. Each test
 * gets a new temporary folder and project from openProject. The first two tests rely on the fake
 * go in that folder's GOROOT. The dump test instead opens its own project on system-installed go
 * and dlv, so it needs no fake. Actions run on the event thread through invokeAndWait. An empty
 * invokeAndWait after a wait lets queued UI updates settle before any state is read.
 */
package com.selradex;

import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.util.ui.UIUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.impl.breakpoints.XBreakpointUtil;
import com.selradex.dlv.DlvDebugProcess;
import com.selradex.dlv.breakpoint.DlvBreakpointType;
import com.selradex.dlv.dump.DlvDumpPanel;
import com.selradex.execution.GoBuildingRunConfiguration;
import com.selradex.execution.GoRunDebugHostJobsTest;
import com.selradex.execution.application.GoApplicationConfiguration;
import com.selradex.project.GoModuleSettings;
import com.selradex.training.learn.lesson.debugging.GoDumpGoroutines;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import training.learn.lesson.LessonExecutor;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The host's tool windows, debug session view and consoles as the lessons and the debugger's dump use them: a run shown
 * in its executor's tool window, the goroutine lesson waiting for the Debug window, the dump's tab and its filter. A fake
 * go in the SDK "builds" a program that prints a line; the dump is taken with Debian's go and dlv, when installed.
 */
class GoToolWindowConsoleJobsTest {
  /**
   * JUnit makes a new folder for each test, so every test opens its own project and run list.
   */
  @TempDir
  Path myDir;
  private Path myApp;
  private Project myProject;

  @BeforeEach
  void openProject() throws Exception {
    myApp = myDir.resolve("app");
    Path goroot = myDir.resolve("goroot");
    // The fake go walks its arguments, and wherever it meets -o it writes a script to the next
    // argument that prints AVERAGE 4. For example, "go build -o out main.go" leaves an executable
    // out whose only output is that line, and this is what the Run console must show.
    GoTestProject.write(myDir, Map.of(
      "app/main.go", "package main\n\nfunc main() {\n}\n",
      "goroot/VERSION", "go1.19.8\n",
      "goroot/src/fmt/print.go", "package fmt\n",
      "goroot/bin/go", "#!/bin/sh\nwhile [ $# -gt 0 ]; do\n" +
                       "  [ \"$1\" = -o ] && printf '#!/bin/sh\\necho AVERAGE 4\\n' > \"$2\" && chmod +x \"$2\"\n" +
                       "  shift\ndone\n"));
    // Files.writeString sets no execute bit, and without one the SDK's go could not be launched.
    myDir.resolve("goroot/bin/go").toFile().setExecutable(true);
    ModuleImpl module = GoTestProject.open("app", myApp, myApp, goroot);
    GoModuleSettings.getInstance(module).setGoSupportEnabled(true);
    myProject = module.getProject();
    // Only the app folder is indexed here; openApp would index the GOROOT sources as well.
    GoTestProject.index(myProject, myApp);
  }

  @Test
  void runClassShowsTheRunInTheRunToolWindow() throws Exception {
    Editor editor = GoTestProject.openMarked(myProject, myApp, "main.go", "package main\n\nfunc |main() {\n}\n");
    // RunClass runs on the event thread with the editor's data context, so the run is made from
    // the caret inside func main.
    ApplicationManager.getApplication().invokeAndWait(() -> ActionManager.getInstance().getAction("RunClass")
      .actionPerformed(AnActionEvent.createFromDataContext("test", null, EditorUtil.getEditorDataContext(editor))));
    ToolWindowManager windows = ToolWindowManager.getInstance(myProject);
    GoTestProject.waitUntil("the Run window shown", () -> windows.getToolWindow("Run").isVisible());
    // The run content list starts empty in this new project, so its first descriptor is the run
    // the action just started.
    RunContentDescriptor descriptor = RunContentManager.getInstance(myProject).getAllDescriptors().get(0);
    // Waiting for "exit code" makes sure the whole output, including the finishing line the
    // assertion expects, has reached the console.
    GoTestProject.waitUntil("the run finished", () -> ((ConsoleViewImpl)descriptor.getExecutionConsole()).getText().contains("exit code"));
    // Empty event-thread task: tool-window updates queued by the run finish before visibility and
    // activity are read.
    ApplicationManager.getApplication().invokeAndWait(() -> { });
    ToolWindow run = windows.getToolWindow("Run");
    ToolWindow debug = windows.getToolWindow("Debug");
    // the Run window shows the run's console, with what the program printed
    assertEquals("Run visible true active true, Debug visible false active false:\nAVERAGE 4\n\nApplication finished with exit code 0\n",
                 "Run visible " + run.isVisible() + " active " + run.isActive() + ", Debug visible " + debug.isVisible() +
                 " active " + debug.isActive() + ":\n" + ((JTextArea)((JScrollPane)descriptor.getComponent()).getViewport().getView()).getText());
    // the tour's end: the Learn window is activated, the Run window stays shown
    ActionManager.getInstance().getAction("ActivateLearnToolWindow").actionPerformed(AnActionEvent.createFromDataContext("test", null, EditorUtil.getEditorDataContext(editor)));
    // The Learn window must be active and the Run window visible but no longer active, since only
    // one window is active at a time.
    ToolWindow learn = windows.getToolWindow("Learn");
    assertEquals("Learn visible true active true, Run visible true active false",
                 "Learn visible " + learn.isVisible() + " active " + learn.isActive() + ", Run visible " + run.isVisible() + " active " + run.isActive());
  }

  @Test
  void goroutineLessonGoesOnOnceTheDebugWindowShowsThePausedSession() throws Exception {
    VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(myApp.resolve("main.go").toFile());
    List<String> seen = new ArrayList<>();
    // try-with-resources closes the fake debugger even when an assertion inside fails.
    try (GoRunDebugHostJobsTest.FakeDelve delve = new GoRunDebugHostJobsTest.FakeDelve(myDir, false)) {
      Editor editor = FileEditorManager.getInstance(myProject).openTextEditor(new OpenFileDescriptor(myProject, file, 0), true);
      LessonExecutor executor = new LessonExecutor(new GoDumpGoroutines(), myProject, editor);
      // The lesson is started on the event thread before any of the learner's steps are reported
      // to it.
      ApplicationManager.getApplication().invokeAndWait(executor::start);
      // the learner puts the breakpoint on wg.Wait() and starts debugging at the caret
      DlvBreakpointType type = (DlvBreakpointType)XBreakpointUtil.findType(DlvBreakpointType.ID);
      // The breakpoint is added through the breakpoint manager directly; the next line only
      // reports the toggle action to the lesson.
      XDebuggerManager.getInstance(myProject).getBreakpointManager().addLineBreakpoint(type, file.getUrl(), 17, type.createBreakpointProperties(file, 17));
      executor.actionPerformed("ToggleLineBreakpoint");
      // Records the task index right after the toggle, which the expected list gives as 2.
      seen.add("task " + executor.getCurrentTaskIndex());
      ApplicationManager.getApplication().invokeAndWait(() -> ActionManager.getInstance().getAction("DebugClass")
        .actionPerformed(AnActionEvent.createFromDataContext("test", null, EditorUtil.getEditorDataContext(editor))));
      XDebugSession session = delve.session((ProjectImpl)myProject);
      delve.request("RPCServer.Command");
      // the program stops: the Debug window shows the paused session's tabs, and the lesson goes on to the debugger's tabs
      session.pause();
      // Task 3 is the step about the debugger's tabs.
      GoTestProject.waitUntil("the next task", () -> executor.getCurrentTaskIndex() == 3);
      // Empty event-thread task so the Debug window and the session's tab pane are built before
      // they are inspected.
      ApplicationManager.getApplication().invokeAndWait(() -> { });
      JTabbedPane tabs = UIUtil.findComponentOfType(session.getRunContentDescriptor().getComponent(), JTabbedPane.class);
      seen.add("task " + executor.getCurrentTaskIndex() + ", Debug visible " + ToolWindowManager.getInstance(myProject).getToolWindow("Debug").isVisible() +
               ", tabs " + tabs.getTitleAt(0) + " " + tabs.getTitleAt(1));
      session.stop();
    }
    // A single comparison shows every recorded step at once when the lesson stalls.
    assertEquals(List.of("task 2", "task 3, Debug visible true, tabs Debugger Console"), seen);
  }

  @Test
  void dumpGoroutinesAddsTheDumpTabWhoseFilterFilters() throws Exception {
    Path dlv = Path.of("/usr/bin/dlv");
    Path goroot = Path.of("/usr/lib/go");
    // Skipped, not failed, where either binary is missing.
    Assumptions.assumeTrue(Files.isExecutable(dlv) && Files.isExecutable(goroot.resolve("bin/go")), "needs Debian's go and dlv");
    Path app = myDir.resolve("dump");
    // Debugs the lesson's own sample program, so the breakpoint line and the startWorkers frame
    // match what the lesson shows.
    GoTestProject.write(app, Map.of("main.go", new String(GoDumpGoroutines.class.getResourceAsStream(
      "/com/selradex/training/learn/lesson/samples/DumpGoroutines.go.sample").readAllBytes(), StandardCharsets.UTF_8)));
    // Opens a second project whose SDK is the installed GOROOT; the fake-go project from
    // openProject is not used.
    ModuleImpl module = GoTestProject.open("dump", app, app, goroot);
    VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(app.resolve("main.go").toFile());
    DlvBreakpointType type = (DlvBreakpointType)XBreakpointUtil.findType(DlvBreakpointType.ID);
    XDebuggerManager.getInstance(module.getProject()).getBreakpointManager().addLineBreakpoint(type, file.getUrl(), 17, type.createBreakpointProperties(file, 17));
    GoApplicationConfiguration configuration = GoTestProject.application(module, GoBuildingRunConfiguration.Kind.FILE);
    configuration.setFilePaths(List.of(file.getPath()));
    configuration.setWorkingDirectory(app.toString());
    // The property is cleared in finally, so later tests in the same JVM do not see this dlv path.
    System.setProperty("dlv.path", dlv.toString());
    try {
      GoTestProject.execute(ExecutionEnvironmentBuilder.create(module.getProject(), DefaultDebugExecutor.getDebugExecutorInstance(), configuration).build());
      // The first Delve debug process of this project is the session the execution above started.
      XDebugSession session = XDebuggerManager.getInstance(module.getProject()).getDebugProcesses(DlvDebugProcess.class).get(0).getSession();
      // The session is paused once the breakpoint is hit; only then can goroutines be dumped.
      GoTestProject.waitUntil("stopped at wg.Wait()", session::isPaused);
      // The session UI serves as the data context, so the dump action finds this session.
      JComponent view = (JComponent)session.getUI();
      // the learner clicks Dump Goroutines, then Filter in the dump's tab and types worker
      ApplicationManager.getApplication().invokeAndWait(() -> ActionManager.getInstance().getAction("DlvDumpAction")
        .actionPerformed(AnActionEvent.createFromDataContext("test", null, DataManager.getInstance().getDataContext(view))));
      // The dump tab is added in the background, so the panel is polled for and only then looked
      // up.
      GoTestProject.waitUntil("the dump's tab", () -> UIUtil.findComponentOfType(view, DlvDumpPanel.class) != null);
      DlvDumpPanel panel = UIUtil.findComponentOfType(view, DlvDumpPanel.class);
      ApplicationManager.getApplication().invokeAndWait(() -> {
        ActionManager.getInstance().getAction("DlvFilterGoroutinesAction")
          .actionPerformed(AnActionEvent.createFromDataContext("test", null, DataManager.getInstance().getDataContext(panel)));
        // Typing worker into the filter field, on the same event-thread task as opening the
        // filter.
        UIUtil.findComponentOfType(panel, JTextField.class).setText("worker");
      });
      // Empty event-thread task so the filter has been applied before the label and console are
      // read.
      ApplicationManager.getApplication().invokeAndWait(() -> { });
      // the five goroutines that startWorkers started are left; the stack of the one selected, where it was started last, is
      // shown in the dump's console
      String stack = UIUtil.findComponentOfType(panel, JTextArea.class).getText();
      // The trailing count is stripped from the label, so "5 of 12" becomes "5 of". If no frame
      // line starts with main.startWorkers(, the whole stack is used instead and appears in the
      // failure message.
      assertEquals("5 of, main.startWorkers(main.go:29)",
                   UIUtil.findComponentOfType(panel, JLabel.class).getText().replaceAll(" \\d+$", "") + ", " +
                   stack.lines().filter(line -> line.startsWith("main.startWorkers(")).findFirst().orElse(stack));
      // Stopping the session ends the debugged program before the property is cleared.
      session.stop();
    }
    finally {
      System.clearProperty("dlv.path");
    }
  }
}
