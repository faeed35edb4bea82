/*
 * Tests how the host handles Go import paths: each path segment's resolution, the errors and fixes
 * for paths that find no package, and the auto-importer's choice of package and where it writes
 * the import. It also covers the Import intention's chooser, imports added on the fly while
 * typing, two inspections' exclusion fixes and which rename fixes are available. The open helper
 * writes a GOROOT with small fmt, sort, os and strings packages, a testdata main and a go script
 * that records its arguments. It then indexes and opens the app folder and sets the SDK.
 * autoImport, sibling and importFixes let each test drive an editor on any file of that folder and
 * read back its text or offered fixes.
 */
package com.selradex;

import com.intellij.codeInsight.daemon.ReferenceImporter;
import com.intellij.codeInsight.intention.actions.ShowIntentionActionsAction;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.daemon.impl.quickfix.RenameElementFix;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.lang.annotation.Annotation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.TypedAction;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.selradex.psi.GoImportSpec;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Import paths and their references, inspection settings and the rename fix, as the host joins them. */
class GoImportPathJobsTest {
  @TempDir
  Path myDir;

  /** Opens the folder's files as a project with the GOROOT (its go a script that writes its arguments to go.args). */
  private PsiFile open(Map<String, String> files, String fileName) throws Exception {
    Path goroot = myDir.resolve("goroot");
    // The testdata main imports a package called lib, so lib is also a name imported by a GOROOT
    // testdata file, which the testdata test depends on.
    GoTestProject.write(goroot, Map.of("VERSION", "go1.22.0", "src/fmt/print.go", "package fmt\n\nfunc Println(a ...any) {}\n",
                                       "src/sort/sort.go", "package sort\n\ntype Interface interface{}\n\nfunc Reverse(data Interface) Interface { return data }\n",
                                       "src/os/file.go", "package os\n\nfunc Chdir(dir string) error { return nil }\n",
                                       "src/strings/strings.go", "package strings\n\nfunc ToUpper(s string) string { return s }\n",
                                       "src/cmd/link/internal/ld/testdata/issue32233/main/main.go",
                                       "package main\n\nimport \"cmd/link/internal/ld/testdata/issue32233/lib\"\n\nfunc main() { lib.F() }\n",
                                       "bin/go", "#!/bin/sh\necho \"$@\" > \"$(dirname \"$0\")/go.args\"\n"));
    // The script is run as the go tool, so it needs the executable bit.
    goroot.resolve("bin/go").toFile().setExecutable(true);
    Path dir = myDir.resolve("app");
    GoTestProject.write(dir, files);
    // indexed before opening, as the host indexes a folder it opens: the plug-in turns on Go support when it finds Go files
    Project project = GoTestProject.module("app", dir, dir).getProject();
    GoTestProject.index(project, dir, goroot.resolve("src"));
    ProjectManager.getInstance().openProject((ProjectImpl)project);
    GoTestProject.setSdk(project, goroot);
    // The file is found by its path relative to the app folder, e.g. "a/a.go".
    return read(() -> PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(dir.resolve(fileName).toFile())));
  }

  @Test
  void anImportPathThatFindsNoPackageIsReportedWithTheGoGetFix() throws Exception {
    String text = "package main\n\nimport (\n\t\"fmt\"\n\t\"nothere/x\"\n)\n\nfunc main() { fmt.Println(x.Y) }\n";
    PsiFile file = open(Map.of("main.go", text), "main.go");
    List<String> segments = read(() -> {
      List<String> out = new ArrayList<>();
      // Every reference of every import spec is recorded as its canonical text plus whether it
      // resolves. A path such as nothere/x yields one reference per segment.
      for (GoImportSpec spec : PsiTreeUtil.findChildrenOfType(file, GoImportSpec.class)) {
        for (PsiReference reference : spec.getReferences()) out.add(reference.getCanonicalText() + "=" + (reference.resolve() != null));
      }
      return out;
    });
    // fmt resolves to the GOROOT package, and neither segment of nothere/x resolves, giving three
    // entries in source order.
    assertEquals(List.of("fmt=true", "nothere=false", "x=false"), segments);
    // Only annotations whose message starts with Cannot are kept, so the missing-package error is
    // counted whatever else the file gets flagged for.
    List<Annotation> errors = GoTestProject.annotations(file, false).stream().filter(a -> a.getMessage().startsWith("Cannot")).toList();
    assertEquals(1, errors.size(), errors.toString());
    Annotation error = errors.get(0);
    assertEquals("Cannot find package 'nothere/x'", error.getMessage());
    // The error covers only the first segment, nothere, not the whole quoted path.
    assertEquals("nothere", text.substring(error.getStartOffset(), error.getEndOffset()));
    IntentionAction goGet = error.getQuickFixes().stream().filter(f -> f.getText().equals("go get nothere/x")).findFirst().orElseThrow();
    ApplicationManager.getApplication().invokeAndWait(() -> goGet.invoke(file.getProject(), null, file));
    Path args = myDir.resolve("goroot/bin/go.args");
    // go.args is written only once the fix has run the go script, so polling for a non-empty file
    // avoids reading it too early.
    GoTestProject.waitUntil("go get ran", () -> Files.exists(args) && Files.size(args) > 0);
    // startsWith allows anything the fix appends after the path, e.g. "get -t -v nothere/x/..." as
    // in the failing go get notification.
    assertTrue(Files.readString(args).startsWith("get -t -v nothere/x"), Files.readString(args));
  }

  @Test
  void inAGoModProjectAPackageOfTheModuleResolvesAndAPathThatFindsNoPackageGetsTheSyncFix() throws Exception {
    // the GOROOT's go prints no module list: the module is read from go.mod alone
    String text = "package main\n\nimport (\n\t\"example.com/app/calc\"\n\t\"nothere/x\"\n)\n\nfunc main() { calc.Add(x.Y) }\n";
    PsiFile file = open(Map.of("go.mod", "module example.com/app\n\ngo 1.19\n", "main.go", text, "calc/calc.go", "package calc\n\nfunc Add(a int) {}\n"), "main.go");
    GoImportSpec calc = read(() -> PsiTreeUtil.findChildOfType(file, GoImportSpec.class));
    // The module's package may resolve only after go.mod is read, so the first spec,
    // example.com/app/calc, is polled before the errors are checked.
    GoTestProject.waitUntil("the module's package resolves", () -> !read(() -> calc.resolve(ResolveState.initial())).isEmpty());
    List<Annotation> errors = GoTestProject.annotations(file, false).stream().filter(a -> a.getMessage().startsWith("Cannot")).toList();
    assertEquals(List.of("Cannot find package 'nothere/x'"), errors.stream().map(Annotation::getMessage).toList());
    // In a go.mod project the fix offered is a dependency sync named after the module path,
    // alongside the same Cannot find error.
    assertTrue(errors.get(0).getQuickFixes().stream().anyMatch(f -> f.getText().equals("Sync dependencies of example.com/app")));
  }

  /** The file's text after the registered reference importer ran with the caret at the end of {@code before}. */
  private static String autoImport(PsiFile file, String before) {
    Project project = file.getProject();
    // The caret offset is the index of before plus its length, e.g. just past the closing
    // parenthesis for "lib.Do()".
    Editor editor = FileEditorManager.getInstance(project).openTextEditor(
      new OpenFileDescriptor(project, file.getVirtualFile(), read(file::getText).indexOf(before) + before.length()), false);
    ApplicationManager.getApplication().invokeAndWait(() -> {
      // Every registered reference importer gets a turn on the event thread, so the result is what
      // all of them do together.
      for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.referenceImporter")) {
        ((ReferenceImporter)extension.getInstance()).autoImportReferenceAtCursor(editor, file);
      }
    });
    return editor.getDocument().getText();
  }

  private static PsiFile sibling(PsiFile file, String path) {
    return read(() -> PsiManager.getInstance(file.getProject()).findFile(file.getVirtualFile().getParent().findFileByRelativePath(path)));
  }

  @Test
  void packagesUnderTestdataOrAnotherTreesInternalAreNotImported() throws Exception {
    // lib is imported by a GOROOT testdata file too; cache lies under store/internal
    String main = "package main\n\nfunc main() {\n\tlib.Do()\n\tprintln(cache.Key)\n}\n";
    String store = "package store\n\nimport \"example.com/m/store/internal/cache\"\n\nvar key = cache.Key\n";
    PsiFile file = open(Map.of("go.mod", "module example.com/m\n\ngo 1.19\n", "main.go", main, "lib/lib.go", "package lib\n\nfunc Do() {}\n",
                               "use/use.go", "package use\n\nimport \"example.com/m/lib\"\n\nfunc Use() { lib.Do() }\n",
                               "store/store.go", store, "store/internal/cache/cache.go", "package cache\n\nconst Key = \"k\"\n",
                               "store/key.go", "package store\n\nfunc Key() string { return cache.Key }\n"), "main.go");
    // store.go imports the internal cache package directly. Waiting for that import to resolve
    // means the module is indexed before any importer runs.
    GoImportSpec cache = read(() -> PsiTreeUtil.findChildOfType(sibling(file, "store/store.go"), GoImportSpec.class));
    GoTestProject.waitUntil("the module's package resolves", () -> !read(() -> cache.resolve(ResolveState.initial())).isEmpty());
    // Importing lib first is why the expected text below holds only the lib import. lib is
    // importable even though a GOROOT testdata file imports a lib too.
    autoImport(file, "lib.Do()");
    // cache.Key gains no import, because cache lies under store/internal and main.go is outside
    // store.
    assertEquals(main.replace("\n\nfunc", "\n\nimport \"example.com/m/lib\"\n\nfunc"), autoImport(file, "cache.Key)"));
    // key.go sits in store, the parent of internal, so the cache import is added there.
    assertEquals("package store\n\nimport \"example.com/m/store/internal/cache\"\n\nfunc Key() string { return cache.Key }\n",
                 autoImport(sibling(file, "store/key.go"), "cache.Key"));
  }

  @Test
  void anImportGoesIntoTheSingleDeclarationInParenthesesAndANewGroupAfterABlankLine() throws Exception {
    PsiFile file = open(Map.of("go.mod", "module example.com/shop\n\ngo 1.19\n", "model/model.go", "package model\n\ntype User struct{}\n",
                               "a.go", "package main\n\nimport \"fmt\" // printing\n\nfunc a() { fmt.Println(strings.ToUpper(\"a\")) }\n",
                               "b.go", "package main\n\nimport \"fmt\"\n\nfunc b() { fmt.Println(model.User{}) }\n",
                               "uses.go", "package main\n\nimport (\n\t\"strings\"\n\n\t\"example.com/shop/model\"\n)\n"), "a.go");
    // The second import spec of uses.go is the model package. Waiting for it to resolve means the
    // module is indexed.
    GoImportSpec model = read(() -> PsiTreeUtil.findChildrenOfType(sibling(file, "uses.go"), GoImportSpec.class).stream().toList().get(1));
    GoTestProject.waitUntil("the module's package resolves", () -> !read(() -> model.resolve(ResolveState.initial())).isEmpty());
    // a.go has a single unparenthesised import with a line comment. Adding strings turns it into a
    // parenthesised block that keeps the comment on fmt, with strings placed after it.
    assertEquals("package main\n\nimport (\n\t\"fmt\" // printing\n\t\"strings\"\n)\n\nfunc a() { fmt.Println(strings.ToUpper(\"a\")) }\n",
                 autoImport(file, "ToUpper"));
    // b.go gets model as a new group after a blank line, apart from fmt, matching the grouping
    // uses.go already has.
    assertEquals("package main\n\nimport (\n\t\"fmt\"\n\n\t\"example.com/shop/model\"\n)\n\nfunc b() { fmt.Println(model.User{}) }\n",
                 autoImport(sibling(file, "b.go"), "User"));
  }

  /** The Import fixes that ShowIntentionActions lists with the caret at the end of {@code at}. */
  private static List<String> importFixes(Editor editor, String at) {
    // The caret moves just past at, and the intention list opens as it would for a user; a null
    // list counts as empty.
    editor.getCaretModel().moveToOffset(editor.getDocument().getText().indexOf(at) + at.length());
    GoTestProject.perform(editor, "ShowIntentionActions");
    List<String> offered = ShowIntentionActionsAction.getOpenList(editor);
    // Only names starting with Import are kept, so other intentions at the caret do not affect the
    // comparison.
    return offered == null ? List.of() : offered.stream().filter(name -> name.startsWith("Import")).toList();
  }

  @Test
  void theImportFixOffersThePackagesOfTheNameThatResolveForTheFileAndImportsTheChosenOne() throws Exception {
    // cpu is only internal to GOROOT or in its vendor and cmd trees, rand also in a testdata folder; nothing imports fresh
    GoTestProject.write(myDir.resolve("goroot/src"), Map.of("math/rand/rand.go", "package rand\n\nfunc Intn(n int) int { return n }\n",
                                                            "crypto/rand/rand.go", "package rand\n\nfunc Int() {}\n",
                                                            "math/rand/testdata/gen/gen.go", "package rand\n",
                                                            "internal/cpu/cpu.go", "package cpu\n\nimport _ \"golang.org/x/sys/cpu\"\n\nvar X86 struct{}\n",
                                                            "vendor/golang.org/x/sys/cpu/cpu.go", "package cpu\n\nvar X86 struct{}\n",
                                                            "cmd/vendor/golang.org/x/sys/cpu/cpu.go", "package cpu\n\nvar X86 struct{}\n"));
    String main = "package main\n\nfunc main() {\n\tprintln(cpu.X86, rand.Intn(3))\n\tfresh.Hello()\n}\n";
    PsiFile file = open(Map.of("go.mod", "module example.com/m\n\ngo 1.19\n", "main.go", main, "fresh/fresh.go", "package fresh\n\nfunc Hello() {}\n"),
                        "main.go");
    Editor editor = FileEditorManager.getInstance(file.getProject()).openTextEditor(new OpenFileDescriptor(file.getProject(), file.getVirtualFile()), false);
    // fresh is polled because its package is offered only once the module is indexed. It has one
    // candidate, so the fix names the package directly.
    GoTestProject.waitUntil("the module's package is offered", () -> importFixes(editor, "fresh").equals(List.of("Import example.com/m/fresh")));
    // cpu gets no fix, because each of its packages is internal to GOROOT or vendored, so none is
    // importable from this module.
    assertEquals(List.of(), importFixes(editor, "cpu"));
    // rand has two importable candidates, math/rand and crypto/rand, so a generic Import package
    // fix is offered. The testdata rand is not among them.
    assertEquals(List.of("Import package"), importFixes(editor, "rand"));
    ApplicationManager.getApplication().invokeAndWait(() -> ShowIntentionActionsAction.choose(editor, "Import package"));
    // The chooser lists the candidates by path, and choosing math/rand writes that import into
    // main.go.
    assertEquals(List.of("crypto/rand", "math/rand"), JBPopupFactory.getOpenChooser(editor));
    ApplicationManager.getApplication().invokeAndWait(() -> JBPopupFactory.choose(editor, "math/rand"));
    assertEquals(main.replace("\n\nfunc", "\n\nimport \"math/rand\"\n\nfunc"), editor.getDocument().getText());
  }

  @Test
  void theHighlightingPassAddsAnUnambiguousImportOnTheFlyAfterTyping() throws Exception {
    PsiFile file = open(Map.of("main.go", "package main\n\nfunc main() {\n\t\n}\n"), "main.go");
    Editor editor = FileEditorManager.getInstance(file.getProject())
      .openTextEditor(new OpenFileDescriptor(file.getProject(), file.getVirtualFile(), "package main\n\nfunc main() {\n\t".length()), false);
    // Each character goes through TypedAction on the event thread, as a keystroke would, so the
    // editor's typing handlers run; they add the closing parenthesis seen in the expected text.
    for (char c : "strings.ToUpper(".toCharArray()) {
      ApplicationManager.getApplication().invokeAndWait(
        () -> TypedAction.getInstance().actionPerformed(editor, c, EditorUtil.getEditorDataContext(editor)));
    }
    // the pass after the last change
    ApplicationManager.getApplication().invokeAndWait(() -> {});
    // The strings import is added with no fix chosen, since strings is the only package that
    // matches.
    assertEquals("package main\n\nimport \"strings\"\n\nfunc main() {\n\tstrings.ToUpper()\n}\n", editor.getDocument().getText());
  }

  @Test
  void exclusionFixesChangeTheSettingsOfTheInspectionsTheHostRuns() throws Exception {
    String text = "package main\n\nimport (\n\t\"os\"\n\t\"sort\"\n)\n\nfunc main() {\n\tsort.Reverse(nil)\n\tos.Chdir(\"/\")\n}\n";
    PsiFile file = open(Map.of("main.go", text), "main.go");
    Project project = file.getProject();
    // Each inspection's short name maps to the label of the fix that excludes the flagged call:
    // sort.Reverse's result is unused, and os.Chdir's error is unhandled.
    Map<String, String> fixes = Map.of("GoUnusedCallResult", "Exclude from the unused call result inspection",
                                       "GoUnhandledErrorResult", "Exclude from the unhandled error inspection");
    fixes.forEach((shortName, fixName) -> {
      List<ProblemDescriptor> problems = GoTestProject.problems(file, shortName);
      // Each inspection must flag exactly one problem, the sort.Reverse call or the os.Chdir call.
      assertEquals(1, problems.size(), shortName);
      LocalQuickFix fix = Arrays.stream(problems.get(0).getFixes()).filter(f -> f.getName().equals(fixName)).findFirst().orElseThrow();
      ApplicationManager.getApplication().invokeAndWait(
        () -> WriteCommandAction.runWriteCommandAction(project, () -> fix.applyFix(project, problems.get(0))));
      // Running the inspection again finds nothing, which shows the exclusion reached the settings
      // that the inspection reads.
      assertEquals(List.of(), GoTestProject.problems(file, shortName), shortName);
    });
  }

  @Test
  void theRenameFixIsOfferedOnlyForANameTheGoValidatorTakes() throws Exception {
    PsiFile file = open(Map.of("a/a.go", "package a\n\nfunc Range() {}\n\nfunc Parse() {}\n\nfunc use() {\n\tRange()\n\tParse()\n}\n"), "a/a.go");
    List<String> offered = new ArrayList<>();
    // Range and Parse are both exported but used only inside package a, so both are reported.
    // Their fixes would rename them to lower case.
    for (ProblemDescriptor problem : GoTestProject.problems(file, "GoUnnecessarilyExportedIdentifiers")) {
      for (LocalQuickFix fix : problem.getFixes()) {
        // Availability is checked without an editor. 'Range' to 'range' is not offered because
        // range is a Go keyword.
        if (fix instanceof RenameElementFix rename && read(() -> rename.isAvailable(file.getProject(), null, file))) offered.add(rename.getText());
      }
    }
    assertEquals(List.of("Rename 'Parse' to 'parse'"), offered);
  }
}
