/*
 * Opens a Go file full of type errors in a project with stub io and fmt packages, compares the
 * annotator's messages with an exact list, then drives the intention popup to choose two entries
 * and compares the document after each. The editor's document carries over from one step to the
 * next: the second choice works on the text the first one produced. Caret moves and choices go
 * through invokeAndWait, so they are done on the event thread before the next assertion reads the
 * document.
 */
package com.selradex.inspections;

import com.intellij.codeInsight.intention.actions.ShowIntentionActionsAction;
import com.intellij.lang.annotation.Annotation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.selradex.GoTestProject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The type checks of assignments as the annotator reports them, and their fixes chosen from the Alt+Enter list. */
class GoTypeCheckingJobsTest {
  /**
   * An instance field, so this test gets a folder of its own for its project.
   */
  @TempDir
  Path dir;

  @Test
  void interfaceMismatchesAndConstantsTheTypeCannotHold() throws Exception {
    // Keys are package paths and values their sources: io.Reader here has two methods and
    // fmt.Stringer has one.
    Project project = GoTestProject.openApp(dir, Map.of(
      "io/io.go", "package io\n\ntype Reader interface {\n\tRead(p []byte) (n int, err error)\n\tClose() error\n}\n",
      "fmt/print.go", "package fmt\n\ntype Stringer interface {\n\tString() string\n}\n"));
    // The '|' marks the caret, just before T{}; the document holds the text without it, as the
    // expected text below shows. The five errors are T lacking both Reader methods, V having
    // String only on *V, 300 too big for byte, -1 negative for uint, and 1000 too big for int8.
    String text = "package app\n\nimport (\n\t\"fmt\"\n\t\"io\"\n)\n\ntype T struct{}\n\ntype V struct{}\n\n" +
                  "func (v *V) String() string { return \"\" }\n\nvar _ io.Reader = |T{}\n\n" +
                  "func show(v V) fmt.Stringer {\n\tvar s fmt.Stringer = v\n\treturn s\n}\n\n" +
                  "var b byte = 300\nvar u uint = -1\nvar x = int8(1000)\n";
    Editor editor = GoTestProject.openMarked(project, dir.resolve("app"), "main.go", text);
    // read wraps the lookup of the document's PSI file so that it runs as a read action.
    PsiFile file = read(() -> PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument()));
    List<String> messages = new ArrayList<>();
    // Only the messages are kept, in the order annotations returns them; the expected list follows
    // the order of the file.
    for (Annotation a : GoTestProject.annotations(file, true)) messages.add(a.getMessage());
    // the message's HTML (a line for each missing method) is text here
    assertEquals(List.of("Cannot use 'T{}' (type T) as the type io.ReaderDoes not implement 'io.Reader': missing methods" +
                         "Read(p []byte) (n int, err error)Close() error",
                         "Cannot use 'v' (type V) as the type fmt.StringerDoes not implement 'fmt.Stringer': the method 'String' has a pointer receiver",
                         "'300' (type untyped int) cannot be represented by the type byte",
                         "The value '-1' (type untyped int) cannot be represented by the type uint",
                         "Cannot convert an expression of type 'untyped int' to type 'int8'"), messages);

    // Opens the popup at the marked caret, which is on T{}, so the entries offered are those for
    // the Reader error.
    GoTestProject.perform(editor, "ShowIntentionActions");
    // If the entry is absent, the list that is open becomes the failure message.
    assertTrue(ShowIntentionActionsAction.getOpenList(editor).contains("Implement missing methods"), String.valueOf(ShowIntentionActionsAction.getOpenList(editor)));
    // invokeAndWait returns only after the choice has run, so the text read next already holds the
    // generated methods.
    ApplicationManager.getApplication().invokeAndWait(() -> ShowIntentionActionsAction.choose(editor, "Implement missing methods"));
    // Saved as the base for the comparison after the second choice.
    String implemented = editor.getDocument().getText();
    // the receiver's type is the first of the template's choices, *T for a type without methods
    assertEquals(text.replace("|", "").replace("type T struct{}\n", "type T struct{}\n\nfunc (t *T) Read(p []byte) (n int, err error) {\n" +
                 "\t//TODO implement me\n\tpanic(\"implement me\")\n}\n\nfunc (t *T) Close() error {\n\t//TODO implement me\n\tpanic(\"implement me\")\n}\n"),
                 implemented);

    // indexOf("= v") + 2 is the offset of v in show's assignment, so the popup offers the pointer
    // replacement for the Stringer error.
    ApplicationManager.getApplication().invokeAndWait(() -> editor.getCaretModel().moveToOffset(implemented.indexOf("= v") + 2));
    GoTestProject.perform(editor, "ShowIntentionActions");
    ApplicationManager.getApplication().invokeAndWait(() -> ShowIntentionActionsAction.choose(editor, "Replace with &v"));
    // replace changes every "= v"; the text holds just the one in show, so only that assignment
    // may differ.
    assertEquals(implemented.replace("= v", "= &v"), editor.getDocument().getText());
  }
}
