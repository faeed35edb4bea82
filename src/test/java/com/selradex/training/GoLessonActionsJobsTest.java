/*
 * Runs registered Go lessons from start to finish. Each test writes project files into a temporary
 * folder and opens the project with GoTestProject. It creates each lesson by reflection from the
 * class name CourseManager lists for "go" and runs it in a LessonExecutor bound to an editor.
 * Learner steps are platform actions performed by id on the event thread through invokeAndWait.
 * Afterwards the tests check the document text, the caret, the breakpoints and the executor's
 * current task index, and they stop every executor at the end.
 */
package com.selradex.training;

import com.selradex.GoTestProject;
import com.selradex.codeInsight.GoCodeInsightSettings;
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
import com.intellij.util.ThreeState;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpoint;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import training.learn.CourseManager;
import training.learn.course.KLesson;
import training.learn.lesson.LessonExecutor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The registered lessons as a learner goes through them by performing the host's actions, headless. */
class GoLessonActionsJobsTest {
  /**
   * A new folder for each test; it holds the app folder, a goroot folder with the files the test
   * needs, and one subfolder per lesson started.
   */
  @TempDir
  Path dir;

  @Test
  void toggleLineBreakpointPassesTheGoroutineLessonsFirstTask() throws Exception {
    Path app = dir.resolve("app");
    // main.go starts empty, and starting the lesson writes its sample into it, which is why the
    // caret check below finds wg.Wait() in the document.
    GoTestProject.write(dir, Map.of("app/main.go", "", "goroot/VERSION", "go1.19.8\n"));
    Project project = GoTestProject.open("app", app, app, dir.resolve("goroot")).getProject();
    // Lessons are matched by the simple class name after the last dot, and orElseThrow fails the
    // test if none is registered under it.
    String lessonClass = CourseManager.INSTANCE.lessonClassNames("go").stream().filter(name -> name.endsWith(".GoDumpGoroutines")).findFirst().orElseThrow();
    // Reflective creation needs a public constructor with no arguments.
    KLesson lesson = (KLesson)Class.forName(lessonClass).getDeclaredConstructor().newInstance();
    VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(app.resolve("main.go").toFile());
    Editor editor = FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, file, 0), false);
    LessonExecutor executor = new LessonExecutor(lesson, project, editor);
    executor.start();
    // start sets up task 0 and moves on, so index 1 is the first task the learner sees.
    assertEquals(1, executor.getCurrentTaskIndex());
    // the task's check of the project's Go (1.19) runs as its text is made: no warning that a newer Go is needed
    assertEquals(List.of("Put a breakpoint on the line with <code>go</code> with <action>ToggleLineBreakpoint</action>. "), executor.getCurrentTask().getTexts());
    // The caret's line is found by splitting the document at newlines and indexing with the line
    // number of the caret offset.
    assertEquals("\twg.Wait()", editor.getDocument().getText().split("\n")[editor.getDocument().getLineNumber(editor.getCaretModel().getOffset())]);

    // the learner presses the key of ToggleLineBreakpoint: the host performs the action and tells the lesson
    ApplicationManager.getApplication().invokeAndWait(() -> ActionUtil.performActionDumbAwareWithCallbacks(
      ActionManager.getInstance().getAction("ToggleLineBreakpoint"), AnActionEvent.createFromDataContext("EditorGutter", null, EditorUtil.getEditorDataContext(editor))));
    // The toggle must leave exactly one breakpoint, of type DlvLineBreakpoint, in main.go; its
    // display text holds the file path and the position.
    XBreakpoint<?>[] breakpoints = XDebuggerManager.getInstance(project).getBreakpointManager().getAllBreakpoints();
    assertEquals(List.of("DlvLineBreakpoint " + file.getPath() + ":18"),
                 Arrays.stream(breakpoints).map(b -> b.getType().getId() + " " + ((XBreakpoint)b).getType().getDisplayText(b)).toList());
    // the lesson waits now for the Debug window and the program stopped at the breakpoint
    assertEquals(2, executor.getCurrentTaskIndex());
    executor.stop();
  }

  @Test
  void commentReformatPasteIntroduceAndGotoNextErrorPassTheirLessonsTasks() throws Exception {
    Path app = dir.resolve("app");
    // go.mod makes app a module, and goroot gets a minimal fmt with Stringer and Println so that
    // lesson samples using fmt can resolve those names.
    GoTestProject.write(dir, Map.of("app/go.mod", "module app\n", "goroot/VERSION", "go1.19.8\n", "goroot/src/fmt/print.go",
                                    "package fmt\n\ntype Stringer interface {\n\tString() string\n}\n\nfunc Println(a ...any) (n int, err error) {\n\treturn\n}\n"));
    Project project = GoTestProject.open("app", app, app, dir.resolve("goroot")).getProject();

    // All lessons share one project, and each start writes its own empty main.go in a subfolder
    // named after the lesson, so the samples never overwrite each other.
    LessonExecutor comments = start(project, "GoCommentsLesson");
    // The sample as the lesson wrote it, kept so each action's effect can be compared against it.
    String sample = comments.getEditor().getDocument().getText();
    perform(comments, "CommentByLineComment");
    // The line comment lands only on the line starting with total := len, so the caret must be on
    // that line.
    assertEquals(sample.replace("\ttotal := len", "//\ttotal := len"), comments.getEditor().getDocument().getText());
    perform(comments, "CommentByLineComment");
    // The second line comment removes the marker again, leaving the sample unchanged.
    assertEquals(sample, comments.getEditor().getDocument().getText());
    perform(comments, "CommentByBlockComment");
    // The block comment wraps the text from total := len through print(total), which shows that
    // range was selected.
    assertEquals(sample.replace("\ttotal := len", "\t/*total := len").replace("print(total)", "print(total)*/"), comments.getEditor().getDocument().getText());
    // After the block comment the lesson reports itself as passed.
    assertTrue(comments.isPassed());

    LessonExecutor formatting = start(project, "GoFormattingLesson");
    // Reformat, Escape, then Reformat again are the steps the formatting tasks wait for; the
    // result below is the sample in standard Go layout.
    perform(formatting, "ReformatCode");
    perform(formatting, "EditorEscape");
    perform(formatting, "ReformatCode");
    assertEquals("package main\n\nimport \"fmt\"\n\ntype Point struct {\n\tX, Y int\n}\n\nfunc main() {\n\tp := Point{X: 1, Y: 2}\n" +
                 "\tfmt.Println(\"sum:\", p.X+p.Y)\n\tif p.X > 0 {\n\t\tfmt.Println(\"positive\")\n\t}\n}\n", formatting.getEditor().getDocument().getText());
    assertTrue(formatting.isPassed());

    // the pasted JSON becomes a type (the conversion asks first; here it was told once to always convert)
    LessonExecutor json = start(project, "GoWorkingWithJson");
    // Copies the lesson's current selection so that the paste below inserts it.
    perform(json, "EditorCopy");
    // The setting is global, so finally resets it to UNSURE even if the paste or the wait fails;
    // otherwise YES would carry over into later tests.
    GoCodeInsightSettings.getInstance().setConvertJsonOnPaste(ThreeState.YES);
    try {
      perform(json, "EditorPaste");
      // the type is put in after the paste, on the event thread
      GoTestProject.waitUntil("the next task", () -> json.getCurrentTaskIndex() == 5);
    }
    finally {
      GoCodeInsightSettings.getInstance().setConvertJsonOnPaste(ThreeState.UNSURE);
    }
    // The type is named T; the nested object becomes an inline struct and the array a slice of
    // string, and json tags keep the original keys.
    assertEquals("package main\n\ntype T struct {\n\tFirstName string `json:\"first_name\"`\n\tLastName  string `json:\"last_name\"`\n" +
                 "\tEmail     string `json:\"email\"`\n\tGender    string `json:\"gender\"`\n\tLocation  struct {\n" +
                 "\t\tCity    string `json:\"city\"`\n\t\tCountry string `json:\"country\"`\n\t} `json:\"location\"`\n\tAge   int      `json:\"age\"`\n" +
                 "\tUsers []string `json:\"users\"`\n}\n",
                 json.getEditor().getDocument().getText());
    // The current task now asks for a rename of T, which shows that the paste task has passed.
    assertEquals(List.of("Name the struct <code>User</code> and press <action>EditorEscape</action>."), json.getCurrentTask().getTexts());

    LessonExecutor names = start(project, "GoBetterNamesForErrorVariablesLesson");
    String text = names.getEditor().getDocument().getText();
    // The selection runs from greet( to the end of its line, so IntroduceVariable extracts exactly
    // that call.
    names.getEditor().getSelectionModel().setSelection(text.indexOf("greet("), text.indexOf("\n", text.indexOf("greet(")));
    perform(names, "IntroduceVariable");
    // The new variable is named err, and it passes the lesson.
    assertEquals(text.replace("\tgreet(", "\terr := greet("), names.getEditor().getDocument().getText());
    assertTrue(names.isPassed());

    // past the unused result of Println (only information) to the error of the annotator
    LessonExecutor missing = start(project, "GoImplementMissingMethodsLesson");
    // The caret must land on the Gopher{Name literal, and that one jump moves the lesson on to
    // task 2.
    perform(missing, "GotoNextError");
    assertEquals(missing.getEditor().getDocument().getText().indexOf("Gopher{Name"), missing.getEditor().getCaretModel().getOffset());
    assertEquals(2, missing.getCurrentTaskIndex());
    // The executors of all five lessons run until this point and are stopped together.
    Stream.of(comments, formatting, json, names, missing).forEach(LessonExecutor::stop);
  }

  /** The registered lesson of that class name started in an editor of an empty main.go in a folder of its own. */
  private LessonExecutor start(Project project, String lessonName) throws Exception {
    // The name is matched after a dot, so "GoCommentsLesson" cannot match a class whose name only
    // ends in those letters.
    String lessonClass = CourseManager.INSTANCE.lessonClassNames("go").stream().filter(name -> name.endsWith("." + lessonName)).findFirst().orElseThrow();
    KLesson lesson = (KLesson)Class.forName(lessonClass).getDeclaredConstructor().newInstance();
    // The relative path under dir is what GoTestProject.write takes, as in the maps above.
    Path path = dir.resolve("app").resolve(lessonName).resolve("main.go");
    GoTestProject.write(dir, Map.of(dir.relativize(path).toString(), ""));
    // The new file is indexed into the project before an editor is opened on it and the lesson
    // starts.
    GoTestProject.index(project, path);
    VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(path.toFile());
    LessonExecutor executor = new LessonExecutor(lesson, project, FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, file, 0), false));
    executor.start();
    return executor;
  }

  /** The learner presses the key of the action: the host performs it in the editor and tells the lesson. */
  private static void perform(LessonExecutor executor, String actionId) {
    // The event uses the EditorPopup place, unlike the gutter place in the breakpoint test; its
    // data context comes from the editor, so the action works on that editor's document, caret and
    // selection.
    ApplicationManager.getApplication().invokeAndWait(() -> ActionUtil.performActionDumbAwareWithCallbacks(
      ActionManager.getInstance().getAction(actionId), AnActionEvent.createFromDataContext("EditorPopup", null, EditorUtil.getEditorDataContext(executor.getEditor()))));
  }
}
