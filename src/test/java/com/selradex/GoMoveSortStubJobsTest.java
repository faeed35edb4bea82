package com.selradex;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.lang.ImportOptimizer;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.selradex.project.GoProjectLibrariesService;
import com.selradex.psi.GoFunctionDeclaration;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Move declaration, the sort imports fix, and implement methods over a GOROOT of incomplete code, through the registered classes. */
class GoMoveSortStubJobsTest {
  private static final String MOVE = "package app\n\nvar Limit = 3\n\n// Twice doubles n.\n// It is exported.\nfunc Twice(n int) int {\n\tprintln(n)\n\treturn n * 2\n}\n";
  private static final String SORT = "package app\n\nimport (\n\t\"strings\"\n\t\"fmt\"\n\t\"os\"\n)\n\nvar _ = fmt.Println\nvar _ = os.Args\nvar _ = strings.ToUpper\n";
  private static final String UNUSED = "package app\n\nimport \"strings\"\nimport (\n\t\"os\"\n\t\"fmt\"\n\t\"testing\"\n)\nimport \"sort\"\n\nvar _ = os.Args\nvar _ = testing.B{}\n";
  private static final String SHAPES = "package app\n\ntype Shape interface {\n\tArea() float64\n\tName() string\n}\n\ntype Tile struct{}\n";

  @TempDir
  static Path ourDir;
  private static Project ourProject;
  private static VirtualFile ourApp;

  @BeforeAll
  static void setUp() throws Exception {
    Path app = ourDir.resolve("src/app");
    GoTestProject.write(app, Map.of("move.go", MOVE, "sort.go", SORT, "unused.go", UNUSED, "shapes.go", SHAPES));
    // The GOROOT holds incomplete code, as the SDK's own test data does: an import without its path, a method without
    // its parameter list.
    Path goroot = ourDir.resolve("goroot");
    GoTestProject.write(goroot, Map.of(
      "VERSION", "go1.22.0\n",
      "src/fmt/print.go", "package fmt\n\nfunc Println(a ...any) (n int, err error) { return 0, nil }\n",
      "src/os/proc.go", "package os\n\nvar Args []string\n",
      "src/strings/strings.go", "package strings\n\nfunc ToUpper(s string) string { return s }\n",
      "src/testing/testing.go", "package testing\n\ntype B struct{}\n",
      "src/sort/sort.go", "package sort\n",
      "src/broken/imports.go", "package broken\n\nimport .;\n",
      "src/broken/method.go", "package broken\n\ntype T int\n\nfunc (... T) M()\n"));
    ourProject = GoTestProject.open("app", app, app.getParent(), goroot).getProject();
    ourApp = LocalFileSystem.getInstance().findFileByIoFile(app.toFile());
    GoProjectLibrariesService.getInstance(ourProject).setLibraryRootUrls(List.of(ourApp.getParent().getUrl()));
    GoTestProject.index(ourProject, app.getParent(), goroot.resolve("src"));
  }

  private static PsiFile file(VirtualFile dir, String name) {
    return read(() -> PsiManager.getInstance(ourProject).findFile(dir.findChild(name)));
  }

  @Test
  void movedFunctionTakesItsDocCommentAndOneBlankLine() throws Exception {
    // The target is a new file of package lib; println is predeclared: no conflict, though the GOROOT has no builtin
    // package.
    PsiFile source = file(ourApp, "move.go");
    GoTestProject.moveDeclaration(read(() -> PsiTreeUtil.findChildOfType(source, GoFunctionDeclaration.class)), ourApp.getParent().getPath() + "/lib", "lib");
    PsiFile target = file(ourApp.getParent().findChild("lib"), "lib.go");
    assertEquals("package lib\n\n// Twice doubles n.\n// It is exported.\nfunc Twice(n int) int {\n\tprintln(n)\n\treturn n * 2\n}\n", read(target::getText));
    assertEquals("package app\n\nvar Limit = 3\n", read(source::getText));
  }

  @Test
  void sortImportsFixSortsTheGroupInPlace() {
    PsiFile file = file(ourApp, "sort.go");
    List<ProblemDescriptor> problems = GoTestProject.problems(file, "GoUnsortedImport");
    ProblemDescriptor descriptor = problems.get(0);
    ApplicationManager.getApplication().invokeAndWait(() -> WriteCommandAction.runWriteCommandAction(ourProject, () -> {
      ((LocalQuickFix)descriptor.getFixes()[0]).applyFix(ourProject, descriptor);
    }));
    assertEquals(SORT.replace("\"strings\"\n\t\"fmt\"\n\t\"os\"", "\"fmt\"\n\t\"os\"\n\t\"strings\""), read(file::getText));
  }

  @Test
  void optimizeImportsLeavesNoBlankOrIndentLines() {
    // As move declaration runs it on its source file: the first of several import declarations goes, an import of a
    // group with its line, a later declaration of one import with its line too. In a plain write action, so that no
    // formatting after a command mends the lines.
    PsiFile file = file(ourApp, "unused.go");
    ImportOptimizer optimizer = (ImportOptimizer)PluginDescriptorLoader.getExtensions("com.intellij.lang.importOptimizer").get(0).getInstance();
    ApplicationManager.getApplication().invokeAndWait(() -> ApplicationManager.getApplication().runWriteAction(optimizer.processFile(file)));
    assertEquals(UNUSED.replace("import \"strings\"\n", "").replace("\t\"fmt\"\n", "").replace("import \"sort\"\n", ""), read(file::getText));
  }

  @Test
  void implementMethodsWalksTheStubsOfIncompleteCode() {
    // The chooser's names are the keys of the type index, whose stubs are built for every file, the GOROOT's too.
    Editor editor = FileEditorManager.getInstance(ourProject).openTextEditor(
      new OpenFileDescriptor(ourProject, ourApp.findChild("shapes.go"), SHAPES.indexOf("Tile") + 2), true);
    ApplicationManager.getApplication().invokeAndWait(() -> ActionManager.getInstance().getAction("ImplementMethods")
      .actionPerformed(AnActionEvent.createFromDataContext("test", null, EditorUtil.getEditorDataContext(editor))));
    ApplicationManager.getApplication().invokeAndWait(() -> {});
    // Without a screen the chooser takes the first interface and the template is filled in at once.
    assertEquals(SHAPES + "\nfunc (t *Tile) Area() float64 {\n\t//TODO implement me\n\tpanic(\"implement me\")\n}\n" +
                 "\nfunc (t *Tile) Name() string {\n\t//TODO implement me\n\tpanic(\"implement me\")\n}\n\n", editor.getDocument().getText());
  }
}
