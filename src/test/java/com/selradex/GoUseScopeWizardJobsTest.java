package com.selradex;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Reference searches in the use scope that the registered optimizer narrows. */
class GoUseScopeWizardJobsTest {
  @TempDir
  Path myDir;

  @Test
  void searchesStayInNarrowedUseScope() throws Exception {
    // 101 files hold the word "Type" and 101 the word "s": more than a search on the fly may cost, were they in the use scope.
    Map<String, String> files = new HashMap<>();
    files.put("app/typ/typ.go", "package typ\n\nfunc Type() {}\n");
    files.put("app/shift/shift.go", "package shift\n\nfunc f() {\n\tvar x int8\n\ts := 9\n\t_ = x << s\n}\n");
    for (int i = 0; i <= 100; i++) {
      files.put("app/other/o" + i + ".go", "package other\n\n// Type\n");
      files.put("app/shift/s" + i + ".go", "package shift\n\n// s\n");
    }
    files.put("goroot/src/fmt/print.go", "package fmt\n");
    GoTestProject.write(myDir, files);
    Path app = myDir.resolve("app");
    Project project = GoTestProject.open("app", app, app, myDir.resolve("goroot")).getProject();
    GoTestProject.index(project, app, myDir.resolve("goroot/src"));

    // The exported function's use scope is its package and the files importing a path ending in "typ".
    assertEquals(List.of("3: function 'Type' is exported but not used outside its package"),
                 problemsOnTheFly(project, app.resolve("typ/typ.go"), "GoUnnecessarilyExportedIdentifiers"));
    // A local variable's is its function, so the shift count is looked up and evaluated.
    assertEquals(List.of("6: 'x' (8 bits) is too small for a shift of 9"), problemsOnTheFly(project, app.resolve("shift/shift.go"), "GoShift"));
  }

  /** The problems, one {@code line: message} each, of the registered inspection run on the fly over the file, as the editor runs it. */
  private static List<String> problemsOnTheFly(Project project, Path path, String shortName) {
    PsiFile file = read(() -> PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(path.toFile())));
    LocalInspectionTool tool = PluginDescriptorLoader.getExtensions("com.intellij.localInspection").stream()
      .filter(e -> shortName.equals(e.getAttribute("shortName"))).map(e -> (LocalInspectionTool)e.getInstance()).findFirst().orElseThrow();
    List<String> out = new ArrayList<>();
    for (ProblemDescriptor d : read(() -> tool.checkFile(file, InspectionManager.getInstance(project), true))) {
      out.add((d.getLineNumber() + 1) + ": " + d.getDescriptionTemplate().replaceAll("<[^>]+>", ""));
    }
    return out;
  }
}
