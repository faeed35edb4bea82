/*
 * Runs editing features of the Go plug-in on one GOPATH-style project that all tests share:
 * postfix templates, the '(' typed handler, the unsorted-import inspection, introduce constant and
 * a benchmark run configuration. setUp writes package app with one file per postfix case, plus a
 * small GOROOT. It also writes a shell script at goroot/bin/go that appends each call's arguments
 * to ourRecord, then opens and indexes the project. The helpers find registered extensions, open
 * documents and editors, and look for PSI error elements. Most tests edit their own file.
 */
package com.selradex.completion;

import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.actionSystem.TypedAction;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.selradex.execution.GoBuildingRunConfiguration;
import com.selradex.execution.testing.GoTestRunConfiguration;
import com.selradex.execution.testing.GoTestRunConfigurationType;
import com.selradex.execution.testing.frameworks.gobench.GobenchFramework;
import com.selradex.project.GoProjectLibrariesService;
import com.selradex.GoTestProject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Editing jobs through the registered classes: postfix templates (also by their key and Tab), the tree
 * around specs as the typed handlers and the import sorter see it, introduce constant and benchmarks.
 */
class GoEditingJobsTest {
  /**
   * %s is the receiver expression, standing alone as the last statement before "\n}", which is
   * where assertPostfix puts the caret.
   */
  private static final String POSTFIX = "package app\n\nfunc use(ok bool, items []string, err error) {\n\t%s\n}\n";
  /**
   * "os" comes before "fmt" in one parenthesised group, which is unsorted. "var x int" is the spec
   * the '(' test turns into a block.
   */
  private static final String SPECS = "package app\n\nimport (\n\t\"os\"\n\t\"fmt\"\n)\n\nvar x int\n\nfunc specs() {\n\tfmt.Println(os.Args, x)\n}\n";
  /**
   * len(list) depends on a parameter and 10 is a literal: one selection the refactoring must
   * refuse and one it must accept.
   */
  private static final String CONSTANT = "package app\n\nfunc constant(list []int) {\n\tprintln(len(list))\n\tprintln(10)\n}\n";

  @TempDir
  static Path ourDir;
  private static ProjectImpl ourProject;
  private static ModuleImpl ourModule;
  private static VirtualFile ourApp;
  /**
   * The file the go script appends to; benchmarksRunWithEmptyPattern reads it after the run.
   */
  private static Path ourRecord;

  @BeforeAll
  static void setUp() throws Exception {
    // ourDir/src is a GOPATH source directory: the package is "app".
    Path app = ourDir.resolve("src/app");
    // Copied into a HashMap because Map.of is immutable and the loop below adds the postfix files.
    Map<String, String> files = new HashMap<>(Map.of("specs.go", SPECS, "constant.go", CONSTANT,
      "bench_test.go", "package app\n\nimport \"testing\"\n\nfunc BenchmarkTwice(b *testing.B) {}\n"));
    // Entry i becomes postfix i.go. items serves both for templates and err serves both nil
    // checks, so postfixTemplatesWriteLineBreaks depends on this order.
    String[] templates = {"ok", "items", "items", "err", "err"};
    for (int i = 0; i < templates.length; i++) files.put("postfix" + i + ".go", String.format(POSTFIX, templates[i]));
    GoTestProject.write(app, files);
    // A GOROOT without a builtin package: the predeclared names resolve from the bundled stub.
    Path goroot = ourDir.resolve("goroot");
    GoTestProject.write(goroot, Map.of(
      "VERSION", "go1.22.0\n",
      "src/fmt/print.go", "package fmt\n\nfunc Println(a ...any) (n int, err error) { return 0, nil }\n",
      "src/os/proc.go", "package os\n\nvar Args []string\n",
      "src/testing/benchmark.go", "package testing\n\ntype B struct{}\n"));
    // The fake go appends its arguments, one a line, and "builds" a script at the -o path.
    ourRecord = ourDir.resolve("go-args");
    // Each call writes its arguments one per line, then "--". If -o was given, the script creates
    // an executable shell script at that path so a later step can run it. It always exits 0. The
    // record path is put between single quotes inside the script.
    Path go = Files.writeString(Files.createDirectories(goroot.resolve("bin")).resolve("go"),
      "#!/bin/sh\n{ printf '%s\\n' \"$@\"; echo --; } >> '" + ourRecord + "'\n" +
      "while [ $# -gt 0 ]; do [ \"$1\" = -o ] && out=\"$2\"; shift; done\n" +
      "[ -n \"$out\" ] && printf '#!/bin/sh\\n' > \"$out\" && chmod +x \"$out\"\nexit 0\n");
    // setExecutable returns false when the permission can't be changed, and the run test would
    // then fail in a less obvious way.
    assertTrue(go.toFile().setExecutable(true));

    ourModule = GoTestProject.open("app", app, app.getParent(), goroot);
    ourProject = (ProjectImpl)ourModule.getProject();
    ourApp = LocalFileSystem.getInstance().findFileByIoFile(app.toFile());
    GoProjectLibrariesService.getInstance(ourProject).setLibraryRootUrls(List.of(ourApp.getParent().getUrl()));
    // Indexes ourDir/src, the parent of app, together with the GOROOT sources.
    GoTestProject.index(ourProject, app.getParent(), goroot.resolve("src"));
  }

  private static PsiFile file(String name) {
    return read(() -> PsiManager.getInstance(ourProject).findFile(ourApp.findChild(name)));
  }

  private static Document document(PsiFile file) {
    return read(() -> PsiDocumentManager.getInstance(ourProject).getDocument(file));
  }

  /**
   * Returns the instance of the first extension at the point whose language attribute matches, or
   * the first extension at all when language is null. If none matches it throws, naming the point,
   * so a missing registration fails loudly.
   */
  private static Object extension(String point, String language) {
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions(point)) {
      if (language == null || language.equals(extension.getAttribute("language"))) return extension.getInstance();
    }
    throw new AssertionError("nothing registered at " + point);
  }

  private static boolean hasErrors(PsiFile file) {
    return read(() -> PsiTreeUtil.findChildOfType(file, PsiErrorElement.class) != null);
  }

  /** The key of the given template typed after the statement of the file: the host removes the key and expands. */
  private static void assertPostfix(String fileName, String templateClass, String expected) {
    PsiFile file = file(fileName);
    Document document = document(file);
    // The index of "\n}" is the end of the statement line, right after the expression, such as
    // after "ok" in postfix0.go.
    int offset = document.getText().indexOf("\n}");
    Editor editor = EditorFactory.getInstance().createEditor(document, ourProject);
    editor.getCaretModel().moveToOffset(offset);
    PostfixTemplateProvider provider = (PostfixTemplateProvider)extension("com.intellij.codeInsight.template.postfixTemplateProvider", "go");
    PostfixTemplate template = provider.getTemplates().stream().filter(t -> t.getClass().getSimpleName().equals(templateClass))
      .findFirst().orElseThrow();
    // Expansion changes the document, so it runs in a write action on the event thread. The commit
    // brings the PSI up to date before hasErrors and getText are checked.
    ApplicationManager.getApplication().invokeAndWait(() -> ApplicationManager.getApplication().runWriteAction(() -> {
      // offset - 1 is the last character of the expression, so the context element is its final
      // token.
      PsiElement context = file.findElementAt(offset - 1);
      assertTrue(template.isApplicable(context, document, offset), templateClass);
      template.expand(context, editor);
      PsiDocumentManager.getInstance(ourProject).commitDocument(document);
    }));
    assertFalse(hasErrors(file), document.getText());
    // A backslash would mean a line break was written as an escape sequence, not as a newline.
    assertFalse(document.getText().contains("\\"), document.getText());
    assertTrue(document.getText().contains(expected), document.getText());
  }

  @Test
  void postfixTemplatesWriteLineBreaks() {
    assertPostfix("postfix0.go", "GoIfStatementPostfixTemplate", "if ok {\n");
    // The variable name the template picks is not checked, only the range clause that follows it.
    assertPostfix("postfix1.go", "GoForPostfixTemplate", " := range items {\n");
    assertPostfix("postfix2.go", "GoForWithKeyPostfixTemplate", " := range items {\n");
    assertPostfix("postfix3.go", "GoNotNilStatementPostfixTemplate", "if err != nil {\n");
    assertPostfix("postfix4.go", "GoNilStatementPostfixTemplate", "if err == nil {\n");
  }

  @Test
  void postfixTemplateByTabLeavesTheCaretInItsBlock() throws Exception {
    Editor editor = GoTestProject.openMarked(ourProject, ourDir.resolve("src/app"), "tab.go", "package app\n\nfunc tab(n int) {\n\t(n > 1).if|\n}\n");
    // the key typed, then Tab: the key goes, the if is formatted, the caret is on its block's indented empty line
    ApplicationManager.getApplication().invokeAndWait(
      () -> TypedAction.getInstance().actionPerformed(editor, '\t', EditorUtil.getEditorDataContext(editor)));
    // '|' marks where the caret must end up. It is removed for the text comparison, and its index
    // is the expected caret offset.
    String expected = "package app\n\nfunc tab(n int) {\n\tif n > 1 {\n\t\t|\n\t}\n}\n";
    assertEquals(expected.replace("|", ""), editor.getDocument().getText());
    assertEquals(expected.indexOf('|'), editor.getCaretModel().getOffset());
  }

  @Test
  void specsAreFollowedOnlyByWhitespace() {
    PsiFile file = file("specs.go");
    // The import sorter sees "os" and "fmt" as one group, so the unsorted import is reported.
    int problems = GoTestProject.problems(file, "GoUnsortedImport").size();
    // both imports of the group
    assertEquals(2, problems);

    // Typing '(' after "var " in the file's editor makes a block of the spec that ends its line.
    Document document = document(file);
    // The caret goes just after "var ", so the '(' is typed before "x int".
    int offset = SPECS.indexOf("var ") + "var ".length();
    Editor editor = FileEditorManager.getInstance(ourProject).openTextEditor(new OpenFileDescriptor(ourProject, ourApp.findChild("specs.go"), offset), false);
    ApplicationManager.getApplication().invokeAndWait(
      () -> TypedAction.getInstance().actionPerformed(editor, '(', EditorUtil.getEditorDataContext(editor)));
    assertTrue(document.getText().contains("\nvar (\n\tx int\n)\n"), document.getText());
  }

  @Test
  void introduceConstantTakesOnlyConstantExpressions() {
    PsiFile file = file("constant.go");
    Editor editor = EditorFactory.getInstance().createEditor(document(file), ourProject);
    RefactoringSupportProvider support = (RefactoringSupportProvider)extension("com.intellij.lang.refactoringSupport", "go");
    // len(list) is not a constant expression, so the handler must throw a hint exception and leave
    // the file's text unchanged.
    int call = CONSTANT.indexOf("len(list)");
    editor.getSelectionModel().setSelection(call, call + "len(list)".length());
    assertThrows(CommonRefactoringUtil.RefactoringErrorHintException.class, () -> ApplicationManager.getApplication().invokeAndWait(
      () -> support.getIntroduceConstantHandler().invoke(ourProject, editor, file, null)));
    assertEquals(CONSTANT, read(file::getText));

    // The first "10" in CONSTANT is the literal in println(10), since no earlier text contains
    // those digits.
    int ten = CONSTANT.indexOf("10");
    editor.getSelectionModel().setSelection(ten, ten + 2);
    ApplicationManager.getApplication().invokeAndWait(() -> support.getIntroduceConstantHandler().invoke(ourProject, editor, file, null));
    String text = read(file::getText);
    // The regex accepts any constant name. (?s) lets .* span lines, so the declaration may appear
    // anywhere in the file.
    assertTrue(text.matches("(?s).*const \\w+ = 10\n.*"), text);
  }

  @Test
  void benchmarksRunWithEmptyPattern() throws Exception {
    GoTestRunConfiguration configuration = (GoTestRunConfiguration)GoTestRunConfigurationType.getInstance().getFactory()
      .createTemplateConfiguration(ourProject);
    configuration.setModule(ourModule);
    configuration.setKind(GoBuildingRunConfiguration.Kind.PACKAGE);
    configuration.setPackage("app");
    configuration.setWorkingDirectory(ourApp.getPath());
    configuration.setOutputDirectory(ourDir.resolve("out").toString());
    configuration.setTestFramework(GobenchFramework.INSTANCE);
    // An empty pattern is expected to give "-test.run ^$", which matches no test, and "-test.bench
    // .", which matches every benchmark.
    configuration.setPattern("");

    ExecutionEnvironment environment = ExecutionEnvironmentBuilder.create(ourProject, DefaultRunExecutor.getRunExecutorInstance(), configuration).build();
    // waitFor returns false if the process has not ended within 30000 ms.
    assertTrue(GoTestProject.execute(environment).getProcessHandler().waitFor(30_000));
    // The second call of go runs the built test binary through test2json.
    String calls = Files.readString(ourRecord);
    // Each call's record ends with "--", so the last call's arguments come right before the final
    // "--". A call with "tool test2json" must appear somewhere in the record.
    assertTrue(calls.contains("\ntool\ntest2json\n") && calls.endsWith("\n-test.run\n^$\n-test.bench\n.\n--\n"), calls);
  }
}
