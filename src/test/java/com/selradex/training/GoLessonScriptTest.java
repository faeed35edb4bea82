/*
 * Checks the Go lessons at three levels: the plugin descriptor that registers them, the sample
 * parser that takes out caret and selection markers, and a step-by-step run of GoFixingTestFile.
 * The run creates an empty main_test.go in a temporary folder, opens an EditorImpl on its
 * document, and drives a LessonExecutor. It reports action ids through actionPerformed and edits
 * the document on the event thread. After each step it checks the task index, the task's text and
 * the caret. SAMPLE is the exact text the lesson must write when it starts.
 */
package com.selradex.training;

import com.selradex.training.learn.lesson.testing.GoFixingTestFile;
import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import training.dsl.LessonSample;
import training.learn.CourseManager;
import training.learn.lesson.LessonExecutor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static training.dsl.ParseLessonSampleKt.parseLessonSample;

/** Runs the script of the test-fixing lesson on the stand-in lesson framework, as a learner would go through it. */
class GoLessonScriptTest {
  /**
   * The faults the later tasks have the learner fix: string(result) applied to an int, table rows
   * missing their closing braces and commas, the lowercase Testmultiply, and a negated ==
   * comparison.
   */
  private static final String SAMPLE = String.join("\n",
    "package main",
    "",
    "import (",
    "\t\"fmt\"",
    "\t\"testing\"",
    ")",
    "",
    "func CalculateMultiplyByTwo(x int) (result int) {",
    "\tresult = x * 2",
    "\tfmt.Println(string(result))",
    "\treturn result",
    "}",
    "",
    "func TestMultiplyTable(t *testing.T) {",
    "\ttests := []struct {",
    "\t\tinput      int",
    "\t\twantResult int",
    "\t}{",
    "\t\t{2, 4",
    "\t\t{6, 12",
    "\t\t{-2, -4",
    "\t\t{9999, 19998",
    "\t\t{3, 6",
    "\t}",
    "\tfor _, tt := range tests {",
    "\t\tif gotResult := CalculateMultiplyByTwo(tt.input); gotResult != tt.wantResult {",
    "\t\t\tt.Errorf(\"CalculateMultiplyByTwo(%v) = %v, want %v\", tt.input, gotResult, tt.wantResult)",
    "\t\t}",
    "\t}",
    "}",
    "",
    "func Testmultiply(t *testing.T) {",
    "\tif !(CalculateMultiplyByTwo(0) == 0) {",
    "\t\tt.Error(\"Failed\")",
    "\t}",
    "}");

  @TempDir
  Path dir;

  @Test
  void descriptorRegistersTheLessons() throws ReflectiveOperationException {
    // The descriptor is read from the root of the test classpath, and loading it registers its
    // lessons with CourseManager.
    URL descriptor = GoLessonScriptTest.class.getResource("/META-INF/plugin.xml");
    assertNotNull(descriptor);
    PluginDescriptorLoader.load(descriptor);
    List<String> lessons = CourseManager.INSTANCE.lessonClassNames("go");
    // Seventeen lessons are registered, with the onboarding tour first.
    assertEquals(17, lessons.size());
    assertEquals("com.selradex.training.learn.lesson.onboarding.GoOnboardingTour", lessons.get(0));
    assertTrue(lessons.contains(GoFixingTestFile.class.getName()));
    for (String lesson : lessons) {
      // The class name itself is the failure message, so a lesson outside the package is named in
      // the report.
      assertTrue(lesson.startsWith("com.selradex.training.learn.lesson."), lesson);
    }
  }

  @Test
  void sampleMarkersAreTakenOut() {
    // <caret> marks the start caret, <caret id=n/> a numbered position, and <select
    // id=n>…</select> a numbered selection; parsing removes all of them from the text.
    LessonSample sample = parseLessonSample("func f() float64<caret id=3/> {\n\t<caret>return <select id=4>x</select><caret id=2/>\n}");
    String text = sample.getText();
    assertEquals("func f() float64 {\n\treturn x\n}", text);
    // In the stripped text "return" starts at 20, after "func f() float64 {\n\t", " {" is at 16
    // and x at 27; so the start is 20, position 3 is 16, and positions 2 and 4 are both 28.
    assertEquals(text.indexOf("return"), sample.getStartOffset());
    assertEquals(text.indexOf(" {"), sample.getPosition(3).getStartOffset());
    assertEquals(text.indexOf("x") + 1, sample.getPosition(2).getStartOffset());
    // a selection puts the caret at its end
    assertEquals(text.indexOf("x") + 1, sample.getPosition(4).getStartOffset());
    // The selection of position 4 covers only x: first 27, second 28.
    assertEquals(text.indexOf("x"), sample.getPosition(4).getSelection().getFirst());
    assertEquals(text.indexOf("x") + 1, sample.getPosition(4).getSelection().getSecond());
  }

  @Test
  void fixingTestFileRunsItsTasksInOrder() throws IOException {
    GoFixingTestFile lesson = new GoFixingTestFile();
    // The file is created empty before the editor opens, so the document exists and the lesson's
    // start can fill it.
    assertEquals("main_test.go", lesson.getFileName());
    Path path = dir.resolve(lesson.getFileName());
    Files.writeString(path, "");
    ProjectImpl project = new ProjectImpl("LearnGoProject", dir.toString(), false);
    VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(path.toFile());
    assertNotNull(file);
    Document document = FileDocumentManager.getInstance().getDocument(file);
    assertNotNull(document);
    // A real editor on the file's document, so caret and selection changes made by the lesson can
    // be read back.
    Editor editor = new EditorImpl(document, project, file);

    LessonExecutor executor = new LessonExecutor(lesson, project, editor);
    // the sample, then the six tasks of the script
    assertEquals(7, executor.getTaskCount());
    executor.start();
    // start writes the sample into the document and moves to task 1.
    assertEquals(SAMPLE, document.getText());
    assertEquals(1, executor.getCurrentTaskIndex());
    assertEquals(List.of(GoLessonsBundle.INSTANCE.message("go.fixing.test.open.problems.toolwindow", "<strong>Problems</strong>",
                                                          "<action>ActivateProblemsViewToolWindow</action>")),
                 executor.getCurrentTask().getTexts());
    // The first task does not move the caret, so it stays at offset 0.
    assertEquals(0, editor.getCaretModel().getOffset());

    // some other action does not pass the task, the awaited one does
    executor.actionPerformed("EditorEnter");
    assertEquals(1, executor.getCurrentTaskIndex());
    executor.actionPerformed("ActivateProblemsViewToolWindow");
    assertEquals(2, executor.getCurrentTaskIndex());
    assertEquals(List.of(GoLessonsBundle.INSTANCE.message("go.fixing.test.close.problems", "<strong>Problems</strong>",
                                                          "<strong>Problems</strong>", "<action>ActivateProblemsViewToolWindow</action>")),
                 executor.getCurrentTask().getTexts());
    // Reporting the same action id again passes task 2, whose text asks to close the window with
    // that action.
    executor.actionPerformed("ActivateProblemsViewToolWindow");
    assertEquals(3, executor.getCurrentTaskIndex());
    assertText(executor, "<action>ShowIntentionActions</action>");

    // line 10, column 27 (a tab is four columns): inside string(result)
    int caret = editor.getCaretModel().getOffset();
    // The caret must lie strictly inside string(result), not at either end.
    int conversion = document.getText().indexOf("string(result)");
    assertTrue(caret > conversion && caret < conversion + "string(result)".length(), "caret at " + caret);
    // the intention list is opened, but the task waits until the fix has changed the file
    executor.actionPerformed("ShowIntentionActions");
    assertEquals(3, executor.getCurrentTaskIndex());
    // the fix, one command as the host runs it: the call replaced, then the import added; the task is checked after it
    ApplicationManager.getApplication().invokeAndWait(() -> WriteCommandAction.runWriteCommandAction(project, () -> {
      replace(document, "string(result)", "strconv.Itoa(result)");
      replace(document, "\"fmt\"\n", "\"fmt\"\n\t\"strconv\"\n");
    }));
    // An empty invokeAndWait lets any check the lesson queued after the command run before the
    // index is read.
    ApplicationManager.getApplication().invokeAndWait(() -> {});
    assertEquals(4, executor.getCurrentTaskIndex());
    assertText(executor, "<action>EditorAddCaretPerSelectedLine</action>");

    // the task selects the five rows of the table
    assertEquals("\t\t{2, 4\n\t\t{6, 12\n\t\t{-2, -4\n\t\t{9999, 19998\n\t\t{3, 6", editor.getSelectionModel().getSelectedText());
    // Closing the first four rows one at a time keeps the task open, and only the fifth row
    // completes it.
    for (String row : List.of("{2, 4", "{6, 12", "{-2, -4", "{9999, 19998")) {
      edit(document, row + "\n", row + "},\n");
      assertEquals(4, executor.getCurrentTaskIndex());
    }
    edit(document, "{3, 6\n", "{3, 6},\n");
    assertEquals(5, executor.getCurrentTaskIndex());
    assertText(executor, "<code>Testmultiply</code>");

    // line 33, column 12: in the name Testmultiply
    assertTrue(document.getText().startsWith("Testmu", editor.getCaretModel().getOffset() - 6));
    // The rename alone leaves task 5 open; the ShowIntentionActions that follows passes it.
    edit(document, "func Testmultiply(", "func TestMultiply(");
    assertEquals(5, executor.getCurrentTaskIndex());
    executor.actionPerformed("ShowIntentionActions");
    assertEquals(6, executor.getCurrentTaskIndex());
    assertText(executor, "<code>TestMultiply</code>");

    // line 34, column 36: at the == of the negated comparison
    assertTrue(document.getText().startsWith("== 0)", editor.getCaretModel().getOffset()));
    executor.actionPerformed("ShowIntentionActions");
    // Opening the intentions does not pass the last task; only the edited condition does.
    assertFalse(executor.isPassed());
    edit(document, "if !(CalculateMultiplyByTwo(0) == 0) {", "if CalculateMultiplyByTwo(0) != 0 {");
    assertTrue(executor.isPassed());
    executor.stop();
  }

  /**
   * The current task must show exactly one text, and that text must contain the fragment; the text
   * itself is the failure message.
   */
  private static void assertText(LessonExecutor executor, String part) {
    List<String> texts = executor.getCurrentTask().getTexts();
    assertEquals(1, texts.size());
    assertTrue(texts.get(0).contains(part), texts.get(0));
  }

  /**
   * Makes one replacement inside a write action on the event thread, the way the host would apply
   * it.
   */
  private static void edit(Document document, String text, String replacement) {
    // on the event thread, as the host edits: a check the lesson left for it then runs before or after the whole change
    ApplicationManager.getApplication().invokeAndWait(() -> ApplicationManager.getApplication().runWriteAction(() -> replace(document, text, replacement)));
  }

  /**
   * Replaces the first occurrence only; if the text is absent, the assertion fails with that text
   * as the message before replaceString could get a negative offset.
   */
  private static void replace(Document document, String text, String replacement) {
    int start = document.getText().indexOf(text);
    assertTrue(start >= 0, text);
    document.replaceString(start, start + text.length(), replacement);
  }
}
