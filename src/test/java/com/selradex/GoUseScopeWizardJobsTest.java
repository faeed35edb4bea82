package com.selradex;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesManager;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.ide.util.projectWizard.ProjectSettingsStepBase;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.usageView.UsageInfo;
import com.selradex.i18n.GoBundle;
import com.selradex.ide.GoNewProjectStep;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.combobox.GoSdkChooserCombo;
import com.selradex.vgo.configuration.VgoProjectSettings;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Reference searches in the use scope that the registered optimizer narrows, and a project made by the new-project wizard. */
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

  @Test
  void findUsagesSearchesTheProjectsFilesByDefault() throws Exception {
    // an SDK function is used in the SDK too; find usages from the project shows the project's usages
    GoTestProject.write(myDir, Map.of("app/b.go", "package app\n\nimport \"fmt\"\n\nfunc use() { fmt.Println() }\n",
                                      "goroot/src/fmt/print.go", "package fmt\n\nfunc Println() {}\n\nfunc Print() { Println() }\n",
                                      "goroot/VERSION", "go1.19"));
    Path app = myDir.resolve("app");
    Project project = GoTestProject.open("app", app, app, myDir.resolve("goroot")).getProject();
    GoTestProject.index(project, app, myDir.resolve("goroot/src"));
    PsiFile print = read(() -> PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(myDir.resolve("goroot/src/fmt/print.go").toFile())));
    PsiElement println = read(() -> PsiTreeUtil.findChildOfType(print, GoFunctionDeclaration.class));
    List<String> usages = new ArrayList<>();
    read(() -> {
      FindUsagesHandler handler = new FindUsagesManager().getFindUsagesHandler(println, false);
      return handler.processElementUsages(println, (UsageInfo u) -> usages.add(u.getFile().getName() + ": " + u.getElement().getText()),
                                          handler.getFindUsagesOptions());
    });
    assertEquals(List.of("b.go: fmt.Println"), usages);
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

  @Test
  void wizardGopathProjectKeepsModulesIntegrationOff() throws Exception {
    GoTestProject.write(myDir, Map.of("goroot/VERSION", "go1.18.3", "goroot/src/fmt/print.go", "package fmt\n"));
    PluginDescriptorLoader.loadAll();
    // The Go root step of the new-project dialog holds a page for each registered Go generator; the GOPATH one is chosen.
    ProjectSettingsStepBase<?> step = Arrays.stream(new GoNewProjectStep<>().getChildren(null)).map(ProjectSettingsStepBase.class::cast)
      .filter(s -> GoBundle.message("go.wizard.name").equals(s.getTemplatePresentation().getText())).findFirst().orElseThrow();
    JPanel page = step.createPanel();
    Path dir = myDir.resolve("gopathProject");
    find(page, TextFieldWithBrowseButton.class).get(0).setText(dir.toString());
    find(page, GoSdkChooserCombo.class).get(0).addSdk(GoSdk.fromHomePath(myDir.resolve("goroot").toString()), true);
    SwingUtilities.invokeAndWait(() -> {});
    assertTrue(step.checkValid());

    step.actionPerformed(AnActionEvent.createFromDataContext("NewProjectDialog", null, DataContext.EMPTY_CONTEXT));
    ApplicationManager.getApplication().invokeAndWait(() -> {});
    Project project = Arrays.stream(ProjectManager.getInstance().getOpenProjects()).filter(p -> dir.toString().equals(p.getBasePath())).findFirst().orElseThrow();
    assertFalse(VgoProjectSettings.getInstance(project).isIntegrationEnabled());
  }

  private static <T extends Component> List<T> find(Component root, Class<T> type) {
    List<T> result = new ArrayList<>();
    if (type.isInstance(root)) result.add(type.cast(root));
    if (root instanceof Container container) for (Component child : container.getComponents()) result.addAll(find(child, type));
    return result;
  }
}
