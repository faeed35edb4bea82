package com.selradex;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.rename.RenameProcessor;
import com.selradex.psi.GoFieldDefinition;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Reference searches in the use scope of a name declared in a function's signature. */
class GoIssue32VerifyJobsTest {
  @TempDir
  Path myDir;

  @Test
  void renameFieldOfResultTypeRenamesItsUsesOutsideTheFunction() throws Exception {
    GoTestProject.write(myDir, Map.of("app/a.go", "package p\n\nfunc New() struct{ Name string } {\n\treturn struct{ Name string }{}\n}\n",
                                      "app/b.go", "package p\n\nfunc use() string { return New().Name }\n",
                                      "goroot/src/fmt/print.go", "package fmt\n"));
    Path app = myDir.resolve("app");
    Project project = GoTestProject.open("app", app, app, myDir.resolve("goroot")).getProject();
    GoTestProject.index(project, app, myDir.resolve("goroot/src"));
    PsiFile a = psi(project, app.resolve("a.go"));
    GoFieldDefinition name = read(() -> PsiTreeUtil.findChildOfType(a, GoFieldDefinition.class));
    ApplicationManager.getApplication().invokeAndWait(() -> new RenameProcessor(project, name, "Title", false, false).run());
    assertEquals("package p\n\nfunc use() string { return New().Title }\n", read(() -> psi(project, app.resolve("b.go")).getText()));
  }

  private static PsiFile psi(Project project, Path path) {
    return read(() -> PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(path.toFile())));
  }
}
