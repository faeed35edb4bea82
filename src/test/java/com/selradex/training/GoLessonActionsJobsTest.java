package com.selradex.training;

import com.selradex.GoTestProject;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpoint;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import training.learn.CourseManager;
import training.learn.course.KLesson;
import training.learn.lesson.LessonExecutor;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The registered lessons as a learner goes through them by performing the host's actions, headless. */
class GoLessonActionsJobsTest {
  @TempDir
  Path dir;

  @Test
  void toggleLineBreakpointPassesTheGoroutineLessonsFirstTask() throws Exception {
    Path app = dir.resolve("app");
    GoTestProject.write(dir, Map.of("app/main.go", "", "goroot/VERSION", "go1.19.8\n"));
    Project project = GoTestProject.open("app", app, app, dir.resolve("goroot")).getProject();
    String lessonClass = CourseManager.INSTANCE.lessonClassNames("go").stream().filter(name -> name.endsWith(".GoDumpGoroutines")).findFirst().orElseThrow();
    KLesson lesson = (KLesson)Class.forName(lessonClass).getDeclaredConstructor().newInstance();
    VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(app.resolve("main.go").toFile());
    Editor editor = FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, file, 0), false);
    LessonExecutor executor = new LessonExecutor(lesson, project, editor);
    executor.start();
    assertEquals(1, executor.getCurrentTaskIndex());
    // the task's check of the project's Go (1.19) runs as its text is made: no warning that a newer Go is needed
    assertEquals(List.of("Put a breakpoint on the line with <code>go</code> with <action>ToggleLineBreakpoint</action>. "), executor.getCurrentTask().getTexts());
    assertEquals("\twg.Wait()", editor.getDocument().getText().split("\n")[editor.getDocument().getLineNumber(editor.getCaretModel().getOffset())]);

    // the learner presses the key of ToggleLineBreakpoint: the host performs the action and tells the lesson
    ApplicationManager.getApplication().invokeAndWait(() -> ActionUtil.performActionDumbAwareWithCallbacks(
      ActionManager.getInstance().getAction("ToggleLineBreakpoint"), AnActionEvent.createFromDataContext("EditorGutter", null, EditorUtil.getEditorDataContext(editor))));
    XBreakpoint<?>[] breakpoints = XDebuggerManager.getInstance(project).getBreakpointManager().getAllBreakpoints();
    assertEquals(List.of("DlvLineBreakpoint " + file.getPath() + ":18"),
                 Arrays.stream(breakpoints).map(b -> b.getType().getId() + " " + ((XBreakpoint)b).getType().getDisplayText(b)).toList());
    // the lesson waits now for the Debug window and the program stopped at the breakpoint
    assertEquals(2, executor.getCurrentTaskIndex());
    executor.stop();
  }
}
