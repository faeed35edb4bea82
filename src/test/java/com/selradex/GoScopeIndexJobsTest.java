/*
 * Checks where usages of a project element are searched and what a project opened by the host
 * indexes. The first two tests write a small app next to a goroot through open, which also indexes
 * both. They then run the platform's find-usages and rename machinery on the first struct field
 * found by PSI type. The third test writes a go.mod module with a package of its own, indexes
 * nothing by hand, and polls resolved until the module's import resolves before checking both
 * qualified calls. The helpers file and psi go from a disk path to its virtual file and to its PSI
 * file.
 */
package com.selradex;

import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.rename.RenameProcessor;
import com.intellij.usageView.UsageInfo;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoReferenceExpression;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Where a project element's usages are searched (a rename too), and the files a project opened by the host has indexed. */
class GoScopeIndexJobsTest {
  @TempDir
  Path myDir;

  @Test
  void aFieldOfTheProjectIsSearchedForInTheProjectsFilesOnly() throws Exception {
    // The SDK's fmt declares a struct with a field also named X and uses s.X, so a search by name
    // alone would list print.go as well; only b.go is expected.
    Project project = open(Map.of("app/a.go", "package app\n\ntype Point struct {\n\tX int\n}\n",
                                  "app/b.go", "package app\n\nfunc use(p Point) int { return p.X }\n",
                                  "goroot/src/fmt/print.go", "package fmt\n\ntype State struct{ X int }\n\nfunc Width(s State) int { return s.X }\n"));
    Path app = myDir.resolve("app");
    // findChildOfType returns the first field definition in a.go, which is Point's X.
    GoFieldDefinition x = read(() -> PsiTreeUtil.findChildOfType(psi(project, app.resolve("a.go")), GoFieldDefinition.class));
    List<String> usages = new ArrayList<>();
    read(() -> {
      // The handler is asked for a full search, not for highlighting. The collector returns the
      // result of add, which is always true for an ArrayList, so the processing never stops early.
      FindUsagesHandler handler = new FindUsagesManager().getFindUsagesHandler(x, false);
      return handler.processElementUsages(x, (UsageInfo u) -> usages.add(u.getFile().getName() + ": " + u.getElement().getText()),
                                          handler.getFindUsagesOptions());
    });
    assertEquals(List.of("b.go: p.X"), usages);
    // Besides the found usages, the element's use scope itself must hold the app's file and leave
    // out the SDK's source.
    GlobalSearchScope scope = (GlobalSearchScope)read(() -> PsiSearchHelper.getInstance(project).getUseScope(x));
    assertEquals(List.of(true, false), List.of(scope.contains(file(app.resolve("b.go"))), scope.contains(file(myDir.resolve("goroot/src/fmt/print.go")))));
  }

  @Test
  void renameFieldOfResultTypeRenamesItsUsesOutsideTheFunction() throws Exception {
    // The field belongs to an unnamed struct type written twice, as the result and in the literal;
    // findChildOfType takes the first, the one in the result type, and b.go reaches it only
    // through New's result.
    Project project = open(Map.of("app/a.go", "package p\n\nfunc New() struct{ Name string } {\n\treturn struct{ Name string }{}\n}\n",
                                  "app/b.go", "package p\n\nfunc use() string { return New().Name }\n",
                                  "goroot/src/fmt/print.go", "package fmt\n"));
    Path app = myDir.resolve("app");
    PsiFile a = psi(project, app.resolve("a.go"));
    GoFieldDefinition name = read(() -> PsiTreeUtil.findChildOfType(a, GoFieldDefinition.class));
    // The rename writes to documents, so it runs on the event thread; both false flags turn off
    // the search in comments and in text.
    ApplicationManager.getApplication().invokeAndWait(() -> new RenameProcessor(project, name, "Title", false, false).run());
    // Only b.go is checked, because the point is the use outside New.
    assertEquals("package p\n\nfunc use() string { return New().Title }\n", read(() -> psi(project, app.resolve("b.go")).getText()));
  }

  @Test
  void aProjectOpenedByTheHostResolvesItsOwnPackagesAndTheSdksWithNothingRegisteredByHand() throws Exception {
    Path goroot = myDir.resolve("goroot");
    GoTestProject.write(goroot, Map.of("VERSION", "go1.19", "src/strings/strings.go", "package strings\n\nfunc ToUpper(s string) string { return s }\n",
                                       "bin/go", "#!/bin/sh\n"));
    goroot.resolve("bin/go").toFile().setExecutable(true);
    Path app = myDir.resolve("app");
    // The module path example.com/app makes the import example.com/app/calc name the calc folder
    // inside app.
    GoTestProject.write(app, Map.of("go.mod", "module example.com/app\n\ngo 1.19\n", "calc/calc.go", "package calc\n\nfunc Add(s string) {}\n",
                                    "main.go", "package main\n\nimport (\n\t\"example.com/app/calc\"\n\t\"strings\"\n)\n\nfunc main() { calc.Add(strings.ToUpper(\"a\")) }\n"));
    Project project = GoTestProject.open("app", app, app, goroot).getProject();
    PsiFile main = psi(project, app.resolve("main.go"));
    // The project indexes itself after opening, so the test polls; the first qualified call in
    // main.go is calc.Add, and an unresolved call reads "-> null", which keeps the wait going.
    GoTestProject.waitUntil("the module's package resolves", () -> resolved(main).get(0).endsWith("calc.go"));
    // Each package resolves to its own tree: calc to the app folder and strings to the SDK's src.
    assertEquals(List.of("calc.Add -> " + app.resolve("calc/calc.go"), "strings.ToUpper -> " + goroot.resolve("src/strings/strings.go")), resolved(main));
  }

  /** The project opened on app/ with goroot/ as its SDK, the files (paths in the temporary folder) written first; both indexed. */
  private Project open(Map<String, String> files) throws Exception {
    GoTestProject.write(myDir, files);
    Path app = myDir.resolve("app");
    Project project = GoTestProject.open("app", app, app, myDir.resolve("goroot")).getProject();
    // Indexing of both roots is requested here, so the tests can resolve right after open returns.
    GoTestProject.index(project, app, myDir.resolve("goroot/src"));
    return project;
  }

  /** Each qualified call's reference and the file that holds what it resolves to. */
  private static List<String> resolved(PsiFile file) {
    return read(() -> {
      List<String> out = new ArrayList<>();
      for (GoReferenceExpression reference : PsiTreeUtil.findChildrenOfType(file, GoReferenceExpression.class)) {
        // Only references with a qualifier are kept, so main.go yields just calc.Add and
        // strings.ToUpper, in text order, and not the bare package names.
        if (reference.getQualifier() == null) continue;
        // An unresolved reference gives a null target, which prints as "null" in the entry rather
        // than throwing.
        PsiFile target = reference.resolve() != null ? reference.resolve().getContainingFile() : null;
        out.add(reference.getText() + " -> " + (target != null ? target.getVirtualFile().getPath() : null));
      }
      return out;
    });
  }

  private static VirtualFile file(Path path) {
    return LocalFileSystem.getInstance().findFileByIoFile(path.toFile());
  }

  private static PsiFile psi(Project project, Path path) {
    return read(() -> PsiManager.getInstance(project).findFile(file(path)));
  }
}
