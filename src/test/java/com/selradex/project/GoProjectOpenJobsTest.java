/*
 * Opens one Go module as a project once and checks what the plug-in does at and after opening.
 * setUp writes main.go, builds and indexes the module, gives it an SDK taken from a VERSION file,
 * turns dep integration on, and only then opens the project. All tests share that static project.
 * Some of them change it: applying settings, creating files, opening more projects. The other
 * tests then reach startup work, settings pages, module builders, language injection, the SDK
 * chooser and the new-project generator through the host's own entry points. find walks Swing
 * trees to reach buttons and fields on the pages.
 */
package com.selradex.project;

import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.ide.util.projectWizard.ProjectSettingsStepBase;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.EditorNotifications;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.selradex.dep.GoDepIntegrationManager;
import com.selradex.dep.GoDepProjectSettings;
import com.selradex.inspections.GoFileTooBigNotificationProvider;
import com.selradex.i18n.GoBundle;
import com.selradex.ide.GoNewProjectStep;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.combobox.GoSdkChooserCombo;
import com.selradex.sdk.local.GoAddLocalSdkAction;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.vgo.configuration.VgoConfigurable;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.GoConstants;
import com.selradex.GoTestProject;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static com.selradex.GoTestProject.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Opening a folder as a project in the stand-in host and what hangs on it: startup work, settings pages, builders, injection. */
class GoProjectOpenJobsTest {
  /**
   * Two build-constraint comments and a cgo preamble above import "C". The injection test expects
   * exactly these three injections, in this order.
   */
  private static final String MAIN = String.join("\n",
    "//go:build linux && amd64",
    "// +build linux,amd64",
    "",
    "package main",
    "",
    "// #include <stdio.h>",
    "import \"C\"",
    "",
    "func main() {}",
    "");

  @TempDir
  static Path ourDir;
  private static ProjectImpl ourProject;
  private static Module ourModule;
  private static VirtualFile ourRoot;

  @BeforeAll
  static void setUp() throws Exception {
    Path dir = Files.createDirectories(ourDir.resolve("app"));
    Files.writeString(dir.resolve("main.go"), MAIN);
    ourModule = GoTestProject.module("app", dir, dir);
    ourProject = (ProjectImpl)ourModule.getProject();
    ourRoot = LocalFileSystem.getInstance().findFileByIoFile(dir.toFile());
    GoTestProject.index(ourProject, dir);
    Path goroot = Files.createDirectories(ourDir.resolve("goroot/src"));
    // VERSION sits beside src, in the GOROOT itself. Its go1.18.3 later becomes the "go 1.18" line
    // that the generator test expects in go.mod.
    Files.writeString(goroot.resolveSibling("VERSION"), "go1.18.3");
    GoTestProject.setSdk(ourProject, goroot.getParent());
    // Enabled before opening; the first test waits for the dep manager to start tracking the
    // module.
    GoDepProjectSettings.getInstance(ourProject).setIntegrationEnabled(true);
    // Opening comes last, so startup activities see the module, index, SDK and settings already in
    // place.
    ProjectManager.getInstance().openProject(ourProject);
  }

  @Test
  void openingRunsStartupActivitiesAndQueuedWork() throws Exception {
    // GoPluginInitialConfigurator turns Go support on for the only module with Go files (work queued with runAfterOpened).
    waitUntil("Go support on for the module", () -> GoModuleSettings.getInstance(ourModule).isGoSupportEnabled());
    // read wraps the call in a read action; the one module with main.go must be the only Go
    // module.
    assertEquals(List.of(ourModule), List.copyOf(read(() -> GoSdkUtil.getGoModules(ourProject))));
    // GoDepIntegrationManager starts tracking once the project is initialized (runWhenProjectIsInitialized).
    waitUntil("dep integration tracks the module", () -> GoDepIntegrationManager.getInstance(ourProject).getNotificationsManager(ourModule) != null);
  }

  @Test
  void settingsPagesAreMadeForProjectAndApply() throws Exception {
    // The settings dialog asks the predicate about each page of the project; all refused, it opens none.
    List<Configurable> pages = new ArrayList<>();
    // ArrayList.add always returns true, so the predicate is always false. Every page is refused
    // and recorded, and no dialog opens.
    ShowSettingsUtil.getInstance().showSettingsDialog(ourProject, page -> !pages.add(page), null);
    for (Configurable page : pages) {
      JComponent component = page.createComponent();
      assertNotNull(component, page.getDisplayName());
      // reset loads the stored settings into the fresh component, so right after it no page may
      // report changes.
      page.reset();
      assertFalse(page.isModified(), page.getDisplayName());
      if (page instanceof VgoConfigurable) {
        // The checkbox is found by its localized label; orElseThrow fails the test if the label is
        // not on the page.
        AbstractButton enable = find(component, AbstractButton.class).stream()
          .filter(b -> b.getText().equals(GoBundle.message("go.settings.modules.enable.integration.checkbox"))).findFirst().orElseThrow();
        enable.setSelected(false);
      }
      if ("GOPATH".equals(page.getDisplayName())) find(component, JTextArea.class).get(0).setText(ourDir.resolve("gopath").toString());
      // Only the Vgo page and the GOPATH page were edited, so exactly those two must report a
      // change before apply.
      assertEquals(page instanceof VgoConfigurable || "GOPATH".equals(page.getDisplayName()), page.isModified(), page.getDisplayName());
      page.apply();
    }
    // The test expects eight pages; the list is printed on failure to show which were made.
    assertEquals(8, pages.size(), pages.toString());
    assertFalse(VgoProjectSettings.getInstance(ourProject).isIntegrationEnabled());
    // The GOPATH text applied above is stored as a single library root, in URL form via pathToUrl.
    assertEquals(List.of(VfsUtilCore.pathToUrl(ourDir.resolve("gopath").toString())), List.copyOf(GoProjectLibrariesService.getInstance(ourProject).getLibraryRootUrls()));
    // The project's own page of a class, as the plug-in's actions open it.
    List<Configurable> opened = new ArrayList<>();
    // Opening by class hands only pages of that class to the callback; they must equal the
    // VgoConfigurable pages from the first pass.
    ShowSettingsUtil.getInstance().showSettingsDialog(ourProject, VgoConfigurable.class, opened::add);
    assertEquals(pages.stream().filter(VgoConfigurable.class::isInstance).toList(), opened);
  }

  @Test
  void tooBigGoFileGetsNotificationBar() throws Exception {
    // An open Go file over the code insight limit: the registered provider, made for the project, puts a bar on its editor.
    Path big = ourDir.resolve("big/big.go");
    Files.createDirectories(big.getParent());
    // The header plus a comment of the limit's length in characters puts the file over
    // GO_FILE_INTELLISENSE_LIMIT.
    Files.writeString(big, "package big\n\n// " + "x".repeat(GoConstants.GO_FILE_INTELLISENSE_LIMIT) + "\n");
    // The file was written with NIO, so the virtual file system is refreshed to see it.
    VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(big.toString());
    FileEditor editor = FileEditorManager.getInstance(ourProject).openFile(file, true)[0];
    // Asks the registered providers to run for this file now, so the bar exists before it is read
    // below.
    EditorNotifications.getInstance(ourProject).updateNotifications(file);
    // The bar is stored as user data on the editor. A new provider is made only to obtain the key
    // it stores under.
    EditorNotificationPanel bar = editor.getUserData(new GoFileTooBigNotificationProvider(ourProject).getKey());
    assertNotNull(bar);
    assertTrue(bar.getText().endsWith(GoBundle.message("go.notification.code.insight.features.are.disabled.text")), bar.getText());
  }

  @Test
  void moduleBuildersMakeGoModules() throws Exception {
    List<String> names = new ArrayList<>();
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.moduleBuilder")) {
      ModuleBuilder builder = (ModuleBuilder)extension.getInstance();
      // names grows by one per builder, so each builder gets its own directory: built0, built1 and
      // so on.
      Path dir = Files.createDirectories(ourDir.resolve("built" + names.size()));
      Project project = builder.createProject(dir.getFileName().toString(), dir.toString());
      // Each builder must make its first module Go-enabled, with its directory as the only content
      // root.
      Module module = builder.commit(project).get(0);
      assertTrue(GoModuleSettings.getInstance(module).isGoSupportEnabled(), builder.getPresentableName());
      assertEquals(List.of(LocalFileSystem.getInstance().findFileByIoFile(dir.toFile())), List.of(ModuleRootManager.getInstance(module).getContentRoots()));
      names.add(builder.getPresentableName());
    }
    // The test expects three Go module builders among the registered moduleBuilder extensions.
    assertEquals(3, names.size(), names.toString());
  }

  @Test
  void buildConstraintsAndCgoPreambleAreInjected() {
    PsiFile file = read(() -> PsiManager.getInstance(ourProject).findFile(ourRoot.findChild("main.go")));
    List<String> injected = new ArrayList<>();
    read(() -> {
      for (PsiComment comment : PsiTreeUtil.findChildrenOfType(file, PsiComment.class)) {
        // Comments without an injection return null and are skipped.
        List<Pair<PsiElement, TextRange>> files = InjectedLanguageManager.getInstance(ourProject).getInjectedPsiFiles(comment);
        if (files == null) continue;
        for (Pair<PsiElement, TextRange> pair : files) {
          // Records the injected file's language id and text, in the order the comments appear in
          // main.go.
          injected.add(((PsiFile)pair.first).getLanguage().getID() + ":" + pair.first.getText());
        }
      }
      return null;
    });
    // The build prefixes are stripped from the constraints, while the cgo text keeps the space
    // that follows the comment marker.
    assertEquals(List.of("GoBuild:linux && amd64", "GoPlusBuild:linux,amd64", "cgo: #include <stdio.h>"), injected);
  }

  @Test
  void sdkFolderChooserRefusesFolderWithoutGo() throws Exception {
    // The stand-in host's chooser is cancelled at once, so the descriptor of "Add SDK > Local..." is taken as the chooser takes it.
    Method descriptorOf = GoAddLocalSdkAction.class.getDeclaredMethod("getHomeChooserDescriptor");
    descriptorOf.setAccessible(true);
    FileChooserDescriptor descriptor = (FileChooserDescriptor)descriptorOf.invoke(null);
    // The app folder holds only main.go and no Go SDK layout, so validation throws with the
    // message checked below.
    Exception refused = assertThrows(Exception.class, () -> descriptor.validateSelectedFiles(new VirtualFile[]{ourRoot}));
    assertEquals("The selected directory is not a valid home for Go SDK", refused.getMessage());
  }

  @Test
  void goModulesGeneratorFillsNewFolderWithChosenSdk() throws Exception {
    // The Go root step of the new-project dialog holds a page for each registered Go generator; the Go Modules one is chosen.
    ProjectSettingsStepBase<?> step = Arrays.stream(new GoNewProjectStep<>().getChildren(null)).map(ProjectSettingsStepBase.class::cast)
      .filter(s -> GoBundle.message("go.modules.wizard.name").equals(s.getTemplatePresentation().getText())).findFirst().orElseThrow();
    JPanel page = step.createPanel();
    Path dir = ourDir.resolve("generated");
    // The first text field with a browse button, in depth-first order, takes the new project's
    // location.
    find(page, TextFieldWithBrowseButton.class).get(0).setText(dir.toString());
    // The SDK set in setUp, of version go1.18.3.
    GoSdk sdk = GoSdkService.getInstance(ourProject).getSdk(null);
    // As the SDK folder chooser does: the SDK is added to the page's combo and chosen (on the event thread).
    find(page, GoSdkChooserCombo.class).get(0).addSdk(sdk, true);
    // An empty runnable on the event thread waits until the combo's queued updates have run,
    // before checkValid reads them.
    SwingUtilities.invokeAndWait(() -> {});
    assertTrue(step.checkValid());

    // Create: the host makes the folder and the project, opens it and has the generator fill it with the page's settings.
    step.actionPerformed(AnActionEvent.createFromDataContext("NewProjectDialog", null, DataContext.EMPTY_CONTEXT));
    // An empty invokeAndWait lets the work queued by the action (creating, opening and filling the
    // project) finish first.
    ApplicationManager.getApplication().invokeAndWait(() -> {});
    // The new project is found among the open ones by its base path, which is the chosen folder.
    Project project = Arrays.stream(ProjectManager.getInstance().getOpenProjects()).filter(p -> dir.toString().equals(p.getBasePath())).findFirst().orElseThrow();
    assertEquals(sdk.getHomeUrl(), GoSdkService.getInstance(project).getSdk(null).getHomeUrl());
    // The module name comes from the folder name and the go line from the SDK version: 1.18.3
    // gives go 1.18.
    assertEquals("module generated\n\ngo 1.18\n", Files.readString(dir.resolve("go.mod")));
  }

  /**
   * Depth-first and pre-order: the root itself comes first, then each child's subtree in component
   * order, so get(0) is the first match from the top.
   */
  private static <T extends Component> List<T> find(Component root, Class<T> type) {
    List<T> result = new ArrayList<>();
    if (type.isInstance(root)) result.add(type.cast(root));
    if (root instanceof Container container) for (Component child : container.getComponents()) result.addAll(find(child, type));
    return result;
  }
}
