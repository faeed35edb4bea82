/*
 * Writes a small Go module with a `go.mod` and a fake GOROOT, indexes both, opens them as one
 * project and points its SDK at the GOROOT. The tests then drive the "Create field" fix, the
 * Alt+Enter list and the Go function templates through real editors, and compare document or saved
 * file text. All tests share the project and the `app` folder, and each opens its own file name.
 * The struct files `model/user.go` and `event.go` are the ones the fixes change beside the edited
 * file.
 */
package com.selradex;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.actions.ShowIntentionActionsAction;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.TemplateSettings;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.selradex.psi.GoImportSpec;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The annotators' fix "Create field" on a module's structs (also from the Alt+Enter list), the fixes that declare an unresolved name, and
 * where the Go function templates leave the caret.
 */
class GoCreateFieldJobsTest {
  /**
   * Static, so JUnit makes one temporary folder for the whole class, and `setUp` fills it before
   * any test runs.
   */
  @TempDir
  static Path ourDir;
  private static Project ourProject;
  private static Path ourApp;

  @BeforeAll
  static void setUp() throws Exception {
    ourApp = ourDir.resolve("app");
    // A GOROOT of a version file and three standard packages; `setSdk` points the opened project
    // at it.
    Path goroot = ourDir.resolve("goroot");
    // The module path `example.com/app` makes `example.com/app/model` the import path that
    // `mail.go` uses for the `model` package.
    GoTestProject.write(ourDir, Map.of("app/go.mod", "module example.com/app\n\ngo 1.19\n",
                                       "app/model/user.go", "package model\n\ntype User struct {\n\tName string\n}\n",
                                       "app/event.go", "package app\n\ntype Event struct {\n\tName string\n}\n",
                                       "goroot/VERSION", "go1.22.0",
                                       "goroot/src/testing/testing.go", "package testing\n\ntype T struct{}\n\ntype B struct{}\n\ntype F struct{}\n",
                                       "goroot/src/time/time.go", "package time\n\ntype Time struct{}\n",
                                       "goroot/src/net/http/request.go", "package http\n\ntype Request struct {\n\tMethod string\n}\n"));
    // indexed before opening, as the host indexes a folder it opens: the plug-in then reads the module from go.mod
    ourProject = GoTestProject.module("app", ourApp, ourApp).getProject();
    GoTestProject.index(ourProject, ourApp, goroot.resolve("src"));
    // The project is opened only after indexing, and the SDK is set only once it is open.
    ProjectManager.getInstance().openProject((ProjectImpl)ourProject);
    GoTestProject.setSdk(ourProject, goroot);
  }

  /** The fixes "Create field ..." that the annotators offer in the editor's file. */
  private static List<IntentionAction> createFieldFixes(Editor editor) {
    PsiFile file = read(() -> PsiDocumentManager.getInstance(ourProject).getPsiFile(editor.getDocument()));
    // Collects the quick fixes of every annotation and keeps only those whose text starts with
    // "Create field", so fixes for other problems in the file are ignored.
    return GoTestProject.annotations(file, false).stream().flatMap(a -> a.getQuickFixes().stream())
      .filter(f -> f.getText().startsWith("Create field")).toList();
  }

  /** Runs the one "Create field" fix offered in the editor's file, in that editor. */
  private static void createField(Editor editor) {
    List<IntentionAction> fixes = createFieldFixes(editor);
    // Precondition: exactly one such fix; the message lists them when the count differs.
    assertEquals(1, fixes.size(), fixes.toString());
    PsiFile file = read(() -> PsiDocumentManager.getInstance(ourProject).getPsiFile(editor.getDocument()));
    // The fix edits documents, so it runs on the event thread inside a write command.
    ApplicationManager.getApplication().invokeAndWait(
      () -> WriteCommandAction.runWriteCommandAction(ourProject, () -> fixes.get(0).invoke(ourProject, editor, file)));
  }

  /**
   * Saves all open documents to disk and reads the named file back, so a test can check files the
   * fix changed outside the editor.
   */
  private static String saved(String name) throws Exception {
    ApplicationManager.getApplication().invokeAndWait(() -> WriteCommandAction.runWriteCommandAction(
      ourProject, () -> FileDocumentManager.getInstance().saveAllDocuments()));
    return Files.readString(ourApp.resolve(name));
  }

  @Test
  void fieldOfAStructOfAnotherPackageGoesIntoItsFile() throws Exception {
    // `u.Email` is unresolved because `model.User` only has `Name`, which gives the one "Create
    // field" fix.
    String mail = "package app\n\nimport \"example.com/app/model\"\n\nfunc Mail(u model.User) string { return u.Email }\n";
    Editor editor = GoTestProject.openMarked(ourProject, ourApp, "mail.go", mail);
    GoImportSpec model = read(() -> PsiTreeUtil.findChildOfType(PsiDocumentManager.getInstance(ourProject).getPsiFile(editor.getDocument()), GoImportSpec.class));
    // The fix must reach `User` through this import, so the test polls until the import spec
    // resolves to a non-empty result.
    GoTestProject.waitUntil("the module's package resolves", () -> !read(() -> model.resolve(ResolveState.initial())).isEmpty());
    createField(editor);
    // The edited file stays as written: the field goes into the struct's own file.
    assertEquals(mail, saved("mail.go"));
    // The types line up as gofmt lays them out: "Email" has 5 letters, so "Name" (4) gets two
    // spaces.
    assertEquals("package model\n\ntype User struct {\n\tName  string\n\tEmail string\n}\n", saved("model/user.go"));
  }

  @Test
  void fieldOfAStructOfAnotherFileGetsItsImportThere() throws Exception {
    // The field type `time.Time` comes from the use, and `event.go` has no imports, so the fix
    // must add `import "time"` there.
    String when = "package app\n\nimport \"time\"\n\nfunc When(e Event) time.Time {\n\treturn e.At\n}\n";
    createField(GoTestProject.openMarked(ourProject, ourApp, "when.go", when));
    assertEquals(when, saved("when.go"));
    // "At" has 2 letters against "Name"'s 4, so three spaces put its type in the same column.
    assertEquals("package app\n\nimport \"time\"\n\ntype Event struct {\n\tName string\n\tAt   time.Time\n}\n", saved("event.go"));
  }

  @Test
  void noFieldForAStructOfTheSdk() throws Exception {
    // `http.Request` lives under the GOROOT, so no fix is offered for it.
    String text = "package app\n\nimport \"net/http\"\n\nfunc Nothere(r *http.Request) string {\n\treturn r.Nothere\n}\n";
    assertEquals(List.of(), createFieldFixes(GoTestProject.openMarked(ourProject, ourApp, "sdk.go", text)));
  }

  /** The text of a new file after the Go template of the id ran on its empty last line, with '|' at the caret. */
  private static String template(String name, String id) throws Exception {
    // The caret starts on the empty last line, where the template expands.
    Editor editor = GoTestProject.openMarked(ourProject, ourApp, name, "package app\n\n|\n");
    ApplicationManager.getApplication().invokeAndWait(() -> WriteCommandAction.runWriteCommandAction(
      ourProject, () -> TemplateManager.getInstance(ourProject).startTemplate(editor, TemplateSettings.getInstance().getTemplateById(id))));
    // Inserting '|' at the caret offset lets one string check both the text and where the template
    // left the caret.
    StringBuilder text = new StringBuilder(editor.getDocument().getText());
    return text.insert(editor.getCaretModel().getOffset(), '|').toString();
  }

  @Test
  void functionTemplatesLeaveTheCaretWhereTheFirstStatementGoes() throws Exception {
    // The three test templates add the `testing` import; the method template at the end adds no
    // import.
    String imported = "package app\n\nimport \"testing\"\n\n";
    assertEquals(imported + "func Test(t *testing.T) {\n\t|\n}\n", template("t_test.go", "go_lang_test"));
    assertEquals(imported + "func BenchmarkName(b *testing.B) {\n\t|\n}\n", template("b_test.go", "go_lang_bench"));
    assertEquals(imported + "func Fuzz(f *testing.F) {\n\t|\n}\n", template("f_test.go", "go_lang_fuzz"));
    assertEquals("package app\n\nfunc (t *T) Method() {\n\t|\n}\n", template("m.go", "go_lang_meth"));
  }

  @Test
  void altEnterListsTheAnnotatorsFix() throws Exception {
    String text = "package app\n\ntype Card struct {\n\tName string\n}\n\nfunc label(c Card) string {\n\treturn c.Ti|tle\n}\n";
    Editor editor = GoTestProject.openMarked(ourProject, ourApp, "card.go", text);
    // Opens the list and closes it again; once Escape has run, no list is open and `getOpenList`
    // returns null.
    GoTestProject.perform(editor, "ShowIntentionActions", "EditorEscape");
    assertNull(ShowIntentionActionsAction.getOpenList(editor));
    GoTestProject.perform(editor, "ShowIntentionActions");
    assertTrue(ShowIntentionActionsAction.getOpenList(editor).contains("Create field 'Title'"), String.valueOf(ShowIntentionActionsAction.getOpenList(editor)));
    // Chooses a row by its exact text.
    ApplicationManager.getApplication().invokeAndWait(() -> ShowIntentionActionsAction.choose(editor, "Create field 'Title'"));
    // Besides the new field, the existing field is re-aligned: "Title" (5 letters) pushes "Name"
    // to two spaces.
    assertEquals(text.replace("|", "").replace("\tName string\n", "\tName  string\n\tTitle string\n"), editor.getDocument().getText());
  }

  @Test
  void altEnterListChoosesItsSelectedRowByTheKeys() throws Exception {
    Editor editor = GoTestProject.openMarked(ourProject, ourApp, "keys.go", "package app\n\nfunc run() {\n\ttal|ly()\n}\n");
    // the list: Add a local variable for the expression, Create function 'tally'
    assertEquals("package app\n\nfunc tally() {\n\t\n}\n\nfunc run() {\n\ttally()\n}\n",
                 GoTestProject.perform(editor, "ShowIntentionActions", "EditorDown", "EditorChooseLookupItem"));
  }

  /** The editor's text after its caret went to the first use of the name and the Alt+Enter list, which must be the one given, chose the fix. */
  private static String declare(Editor editor, String name, String fix, String... list) {
    // Word boundaries keep a name from matching inside another: "root" does not match at the end
    // of "squareroot", so its first use is the `root` of `root, err`.
    Matcher use = Pattern.compile("\\b" + name + "\\b").matcher(editor.getDocument().getText());
    assertTrue(use.find());
    ApplicationManager.getApplication().invokeAndWait(() -> editor.getCaretModel().moveToOffset(use.start()));
    GoTestProject.perform(editor, "ShowIntentionActions");
    // The list must equal the given rows exactly and in that order.
    assertEquals(List.of(list), ShowIntentionActionsAction.getOpenList(editor));
    ApplicationManager.getApplication().invokeAndWait(() -> ShowIntentionActionsAction.choose(editor, fix));
    return editor.getDocument().getText();
  }

  @Test
  void altEnterDeclaresAnUnresolvedName() throws Exception {
    String text = "package app\n\nfunc squareroot(n float64) (float64, error) {\n\treturn n, nil\n}\n\n" +
                  "func main() {\n\tvar err error\n\troot, err = squareroot(4)\n\t_ = err\n}\n\n" +
                  "func check() bool {\n\treturn limit\n}\n";
    Editor editor = GoTestProject.openMarked(ourProject, ourApp, "root.go", text);
    // Create function: see altEnterListChoosesItsSelectedRowByTheKeys; without a screen nobody types the values
    text = text.replace("func check", "var limit = \n\nfunc check");
    // The global variable goes above `check` as `var limit = ` with an empty value, since no one
    // types one in.
    assertEquals(text, declare(editor, "limit", "Create global variable 'limit'", "Create variable 'limit'", "Create global variable 'limit'"));
    // The local variable goes on its own line right above the statement that first uses `root`.
    text = text.replace("\troot,", "\troot := \n\troot,");
    assertEquals(text, declare(editor, "root", "Create variable 'root'", "Create variable 'root'", "Create global variable 'root'"));
  }
}
