package com.selradex;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.selradex.project.GoModuleSettings;

import java.nio.file.Path;
import java.util.Map;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The host's tool windows and consoles as the lessons and the debugger's dump use them: a run shown in its executor's
 * tool window, a console's component. A fake go in the SDK "builds" a program that prints a line.
 */
class GoToolWindowConsoleJobsTest {
  @TempDir
  Path myDir;
  private Path myApp;
  private Project myProject;

  @BeforeEach
  void openProject() throws Exception {
    myApp = myDir.resolve("app");
    Path goroot = myDir.resolve("goroot");
    GoTestProject.write(myDir, Map.of(
      "app/main.go", "package main\n\nfunc main() {\n}\n",
      "goroot/VERSION", "go1.19.8\n",
      "goroot/bin/go", "#!/bin/sh\nwhile [ $# -gt 0 ]; do\n" +
                       "  [ \"$1\" = -o ] && printf '#!/bin/sh\\necho AVERAGE 4\\n' > \"$2\" && chmod +x \"$2\"\n" +
                       "  shift\ndone\n"));
    myDir.resolve("goroot/bin/go").toFile().setExecutable(true);
    ModuleImpl module = GoTestProject.open("app", myApp, myApp, goroot);
    GoModuleSettings.getInstance(module).setGoSupportEnabled(true);
    myProject = module.getProject();
    GoTestProject.index(myProject, myApp);
  }

  @Test
  void runClassShowsTheRunInTheRunToolWindow() throws Exception {
    Editor editor = GoTestProject.openMarked(myProject, myApp, "main.go", "package main\n\nfunc |main() {\n}\n");
    ApplicationManager.getApplication().invokeAndWait(() -> ActionManager.getInstance().getAction("RunClass")
      .actionPerformed(AnActionEvent.createFromDataContext("test", null, EditorUtil.getEditorDataContext(editor))));
    ToolWindowManager windows = ToolWindowManager.getInstance(myProject);
    GoTestProject.waitUntil("the Run window shown", () -> windows.getToolWindow("Run").isVisible());
    RunContentDescriptor descriptor = RunContentManager.getInstance(myProject).getAllDescriptors().get(0);
    GoTestProject.waitUntil("the run finished", () -> ((ConsoleViewImpl)descriptor.getExecutionConsole()).getText().contains("exit code"));
    ApplicationManager.getApplication().invokeAndWait(() -> { });
    ToolWindow run = windows.getToolWindow("Run");
    ToolWindow debug = windows.getToolWindow("Debug");
    // the Run window shows the run's console, with what the program printed
    assertEquals("Run visible true active true, Debug visible false active false:\nAVERAGE 4\n\nApplication finished with exit code 0\n",
                 "Run visible " + run.isVisible() + " active " + run.isActive() + ", Debug visible " + debug.isVisible() +
                 " active " + debug.isActive() + ":\n" + ((JTextArea)((JScrollPane)descriptor.getComponent()).getViewport().getView()).getText());
  }
}
