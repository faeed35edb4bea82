/*
 * Checks that Go formatting, fixes, intentions and refactorings leave the text in gofmt's layout.
 * setUp writes a GOROOT with small os, sort and strings packages, opens one project on an empty
 * app folder and indexes the GOROOT's sources; every test shares that project. Each helper writes
 * a new file into the project folder and indexes it through write(), runs the edit either as a
 * write command on the event thread through command() or through an editor opened by open(), and
 * reads the result with text(). No helper deletes files, so names must differ across tests, and
 * one check relies on sorted.go, written earlier in the same test, importing sort.
 */
package com.selradex;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.daemon.ReferenceImporter;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.refactoring.RefactoringActionHandler;
import com.selradex.formatter.settings.GoCodeStyleSettings;
import com.selradex.refactor.inline.GoInlineVarOrConstHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** The stand-in host's formatting: comment spacing, and commands ending with the postponed formatting (expected texts are gofmt's). */
class GoReformatJobsTest {
  @TempDir
  static Path ourDir;
  private static Project ourProject;

  @BeforeAll
  static void setUp() throws Exception {
    Path goroot = ourDir.resolve("goroot");
    // Each package holds only the function a test calls: Exit, Strings and ToLower.
    GoTestProject.write(goroot, Map.of(
      "VERSION", "go1.22.0",
      "src/os/os.go", "package os\n\nfunc Exit(code int) {\n}\n",
      "src/sort/sort.go", "package sort\n\nfunc Strings(x []string) {\n}\n",
      "src/strings/strings.go", "package strings\n\nfunc ToLower(s string) string {\n\treturn s\n}\n"));
    Path app = Files.createDirectories(ourDir.resolve("app"));
    ourProject = GoTestProject.open("app", app, app, goroot).getProject();
    // Only the GOROOT is indexed here; project files are indexed one by one as write() creates
    // them.
    GoTestProject.index(ourProject, goroot.resolve("src"));
  }

  /** A new file of the project's folder, indexed. */
  private static PsiFile write(String name, String text) throws Exception {
    Path path = Path.of(ourProject.getBasePath(), name);
    Files.writeString(path, text);
    // The file is written through java.nio, so refreshAndFindFileByPath is what lets the virtual
    // file system see it, and indexing it first lets the import index and annotators take it into
    // account.
    GoTestProject.index(ourProject, path);
    return read(() -> PsiManager.getInstance(ourProject).findFile(LocalFileSystem.getInstance().refreshAndFindFileByPath(path.toString())));
  }

  /** The file's document text. */
  private static String text(PsiFile file) {
    return PsiDocumentManager.getInstance(ourProject).getDocument(file).getText();
  }

  private static Editor open(PsiFile file, int offset) {
    // The caret goes to the offset, which is where intentions and handlers look for their target.
    return FileEditorManager.getInstance(ourProject).openTextEditor(new OpenFileDescriptor(ourProject, file.getVirtualFile(), offset), true);
  }

  private static void command(Runnable edit) {
    // A write command on the event thread both permits the PSI and document edits and gives the
    // command its end.
    ApplicationManager.getApplication().invokeAndWait(() -> WriteCommandAction.runWriteCommandAction(ourProject, edit));
  }

  @Test
  void leadingSpaceGoesIntoTheComment() throws Exception {
    PsiFile file = write("comments.go", "package app\n\n//go:generate echo\n//nolint:errcheck\nfunc f() {\n\t//plain comment\n}\n");
    GoCodeStyleSettings settings = CodeStyle.getCustomSettings(file, GoCodeStyleSettings.class);
    settings.ADD_LEADING_SPACE_TO_COMMENTS = true;
    try {
      command(() -> CodeStyleManager.getInstance(ourProject).reformat(file));
    }
    finally {
      // Restored in finally because the settings object belongs to the shared project and later
      // tests expect the default.
      settings.ADD_LEADING_SPACE_TO_COMMENTS = false;
    }
    assertEquals("package app\n\n//go:generate echo\n//nolint:errcheck\nfunc f() {\n\t// plain comment\n}\n", text(file));
  }

  /** The file after the named fix of the inspection's first problem ran as a command. */
  private static String fixed(String name, String text, String shortName) throws Exception {
    PsiFile file = write(name, text);
    ProblemDescriptor problem = GoTestProject.problems(file, shortName).get(0);
    // Only the first fix of the first problem is applied, so the expected text relies on that
    // ordering.
    command(() -> ((LocalQuickFix)problem.getFixes()[0]).applyFix(ourProject, problem));
    return text(file);
  }

  /** The file after the registered intention with that text ran at the offset of {@code at}, as a command. */
  private static String intention(String name, String text, String at, String intentionText) throws Exception {
    PsiFile file = write(name, text);
    GoTestProject.intention(open(file, text.indexOf(at)), intentionText);
    return text(file);
  }

  @Test
  void fixesAndIntentionsEndFormatted() throws Exception {
    String use = "package app\n\nfunc compute() int {\n\treturn 1\n}\n\nfunc use() {\n\tvar z = compute()\n\t_ = z\n}\n";
    // compute returns int, so the intention writes "var z int = compute()".
    assertEquals(use.replace("var z =", "var z int ="), intention("specify.go", use, "z =", "Specify type explicitly"));
    // The alias equals the package name, so the fix drops it and leaves a plain import.
    assertEquals("package app\n\nimport \"sort\"\n\nvar S = sort.Strings\n",
                 fixed("alias.go", "package app\n\nimport sort \"sort\"\n\nvar S = sort.Strings\n", "GoRedundantImportAlias"));
    String omit = "package app\n\ntype Duration int\n\nconst Second Duration = 1\n\nvar D Duration = Second\n";
    // Second is already a Duration, so the declared type is redundant and gets removed.
    assertEquals(omit.replace("var D Duration", "var D"), fixed("omit.go", omit, "GoVarAndConstTypeMayBeOmitted"));

    // The annotator's fix adds the import to the group (another file imports sort, so the import index knows it).
    write("sorted.go", "package app\n\nimport \"sort\"\n\nfunc sorted(x []string) {\n\tsort.Strings(x)\n}\n");
    String group = "package app\n\nimport (\n\t\"os\"\n)\n\nfunc quit(x []string) {\n\tsort.Strings(x)\n\tos.Exit(1)\n}\n";
    PsiFile file = write("group.go", group);
    Editor editor = open(file, group.indexOf("sort."));
    for (Annotation annotation : GoTestProject.annotations(file, false)) {
      for (IntentionAction fix : annotation.getQuickFixes()) {
        // Every annotation's quick fixes are scanned and each fix titled "Import sort" runs as its
        // own command.
        if (fix.getText().equals("Import sort")) command(() -> fix.invoke(ourProject, editor, file));
      }
    }
    // The new path lands inside the existing parentheses, after "os", with the group's tab indent.
    assertEquals(group.replace("\"os\"\n", "\"os\"\n\t\"sort\"\n"), text(file));

    // Auto-import on the caret's line puts the import where gofmt's sorting keeps it, here before "strings".
    String before = "package app\n\nimport (\n\t\"strings\"\n)\n\nfunc lower(x []string) {\n\tsort.Strings(x)\n\t_ = strings.ToLower(\"\")\n}\n";
    PsiFile auto = write("auto.go", before);
    Editor autoEditor = open(auto, before.indexOf("sort."));
    // Takes the first registered reference importer and runs it at the caret on the sort
    // reference.
    ReferenceImporter importer = (ReferenceImporter)PluginDescriptorLoader.getExtensions("com.intellij.referenceImporter").get(0).getInstance();
    ApplicationManager.getApplication().invokeAndWait(() -> importer.autoImportReferenceAtCursor(autoEditor, auto));
    // "sort" sorts before "strings", so it becomes the group's first line.
    assertEquals(before.replace("(\n", "(\n\t\"sort\"\n"), text(auto));
  }

  @Test
  void refactoringsEndFormatted() throws Exception {
    RefactoringSupportProvider support = null;
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.lang.refactoringSupport")) {
      // Among the registered refactoring support providers, the one whose language attribute is go
      // is kept.
      if ("go".equals(extension.getAttribute("language"))) support = (RefactoringSupportProvider)extension.getInstance();
    }
    String mul = "package app\n\nfunc mul(count, factor int) int {\n\ttotal := count * factor\n\treturn total\n}\n";
    // The selection is replaced by the new name i, and "i := count * factor" is inserted as a
    // statement ahead of the one that used it.
    assertEquals("package app\n\nfunc mul(count, factor int) int {\n\ti := count * factor\n\ttotal := i\n\treturn total\n}\n",
                 introduce(support.getIntroduceVariableHandler(), "variable.go", mul, "count * factor"));
    // The name comes from the parameter the expression is passed to.
    assertEquals("package app\n\nfunc intro() {\n\targs := 1 + 2\n\tprintln(args)\n}\n",
                 introduce(support.getIntroduceVariableHandler(), "intro.go", "package app\n\nfunc intro() {\n\tprintln(1 + 2)\n}\n", "1 + 2"));
    // The new statement is laid out anew: gofmt writes 2*3 in the sum, 2 * 3 alone.
    assertEquals("package app\n\nfunc big(n int) bool {\n\tconst i = 2 * 3\n\treturn n > i+1\n}\n",
                 introduce(support.getIntroduceConstantHandler(), "constant.go", "package app\n\nfunc big(n int) bool {\n\treturn n > 2*3+1\n}\n", "2*3"));

    // Each use of s is replaced by its initializer twice(), and the declaration statement is
    // removed.
    assertEquals("package app\n\nfunc twice() int {\n\treturn twice() + 1\n}\n",
                 inline("inline.go", "package app\n\nfunc twice() int {\n\ts := twice()\n\treturn s + 1\n}\n", "s :="));
    // A declaration statement goes whole, with its comment, leaving no blank line.
    assertEquals("package app\n\nfunc thrice() int {\n\tx := 1\n\treturn 3 * x\n}\n",
                 inline("inlineConst.go", "package app\n\nfunc thrice() int {\n\tx := 1\n\t// k is three\n\tconst k = 3\n\treturn k * x\n}\n", "k ="));
    // So does a top-level one.
    assertEquals("package app\n\nfunc quad() int {\n\treturn 2 + 2\n}\n",
                 inline("top.go", "package app\n\nconst half = 2\n\nfunc quad() int {\n\treturn half + half\n}\n", "half ="));
  }

  /** The file after the registered inline handler ran, in an editor, on the declaration at {@code at}. */
  private static String inline(String name, String text, String at) throws Exception {
    PsiFile file = write(name, text);
    Editor editor = open(file, text.indexOf(at));
    // The Go inline handler is found among all registered inline handlers by its class.
    GoInlineVarOrConstHandler inline = PluginDescriptorLoader.getExtensions("com.intellij.inlineActionHandler").stream()
      .map(PluginDescriptorLoader.Extension::getInstance).filter(GoInlineVarOrConstHandler.class::isInstance)
      .map(GoInlineVarOrConstHandler.class::cast).findFirst().orElseThrow();
    ApplicationManager.getApplication().invokeAndWait(
      () -> inline.inlineElement(ourProject, editor, read(() -> file.findElementAt(text.indexOf(at)).getParent())));
    return text(file);
  }

  /** The file after the handler ran on the selection of {@code selected} in an editor. */
  private static String introduce(RefactoringActionHandler handler, String name, String text, String selected) throws Exception {
    PsiFile file = write(name, text);
    Editor editor = open(file, text.indexOf(selected));
    // The handlers take the expression from the selection, so it spans exactly the first
    // occurrence of selected.
    editor.getSelectionModel().setSelection(text.indexOf(selected), text.indexOf(selected) + selected.length());
    ApplicationManager.getApplication().invokeAndWait(() -> handler.invoke(ourProject, editor, file, null));
    return text(file);
  }
}
