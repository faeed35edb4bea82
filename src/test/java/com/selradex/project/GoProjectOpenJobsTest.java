package com.selradex.project;

import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.selradex.dep.GoDepIntegrationManager;
import com.selradex.dep.GoDepProjectSettings;
import com.selradex.inspections.GoFileTooBigNotificationProvider;
import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.vgo.configuration.VgoConfigurable;
import com.selradex.vgo.configuration.VgoProjectSettings;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Opening a folder as a project in the stand-in host and what hangs on it: startup work, settings pages, builders, injection. */
class GoProjectOpenJobsTest {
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
    PluginDescriptorLoader.loadAll();
    ourProject = new ProjectImpl("app", dir.toString(), false);
    ourRoot = LocalFileSystem.getInstance().findFileByIoFile(dir.toFile());
    ModuleImpl module = new ModuleImpl("app", ourProject, dir.resolve("app.iml").toString());
    ModuleRootManager.getInstance(module).addContentRoot(ourRoot);
    ModuleManager.getInstance(ourProject).addModule(module);
    ourModule = module;
    register(ourRoot);
    Path goroot = Files.createDirectories(ourDir.resolve("goroot/src"));
    Files.writeString(goroot.resolveSibling("VERSION"), "go1.22.0");
    ApplicationManager.getApplication().invokeAndWait(() -> GoSdkService.getInstance(ourProject).setSdkHomePath(goroot.getParent().toString()));
    GoDepProjectSettings.getInstance(ourProject).setIntegrationEnabled(true);
    ProjectManager.getInstance().openProject(ourProject);
  }

  private static void register(VirtualFile file) {
    FileBasedIndex.getInstance().registerFile(ourProject, file);
    if (file.isDirectory()) for (VirtualFile child : file.getChildren()) register(child);
  }

  private static <T> T read(Computable<T> computation) {
    return ApplicationManager.getApplication().runReadAction(computation);
  }

  private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue(condition.getAsBoolean(), what);
  }

  @Test
  void openingRunsStartupActivitiesAndQueuedWork() throws Exception {
    // GoPluginInitialConfigurator turns Go support on for the only module with Go files (work queued with runAfterOpened).
    waitFor("Go support on for the module", () -> GoModuleSettings.getInstance(ourModule).isGoSupportEnabled());
    assertEquals(List.of(ourModule), List.copyOf(read(() -> GoSdkUtil.getGoModules(ourProject))));
    // GoDepIntegrationManager starts tracking once the project is initialized (runWhenProjectIsInitialized).
    waitFor("dep integration tracks the module", () -> GoDepIntegrationManager.getInstance(ourProject).getNotificationsManager(ourModule) != null);
  }

  @Test
  void settingsPagesAreMadeForProjectAndApply() throws Exception {
    List<String> names = new ArrayList<>();
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions(ourProject, "com.intellij.projectConfigurable")) {
      Configurable page = (Configurable)extension.getInstance();
      JComponent component = page.createComponent();
      assertNotNull(component, page.getDisplayName());
      page.reset();
      assertFalse(page.isModified(), page.getDisplayName());
      if (page instanceof VgoConfigurable) {
        AbstractButton enable = find(component, AbstractButton.class).stream()
          .filter(b -> b.getText().equals(GoBundle.message("go.settings.modules.enable.integration.checkbox"))).findFirst().orElseThrow();
        enable.setSelected(true);
      }
      if ("GOPATH".equals(page.getDisplayName())) find(component, JTextArea.class).get(0).setText(ourDir.resolve("gopath").toString());
      assertEquals(page instanceof VgoConfigurable || "GOPATH".equals(page.getDisplayName()), page.isModified(), page.getDisplayName());
      page.apply();
      names.add(page.getDisplayName());
    }
    assertEquals(7, names.size(), names.toString());
    assertTrue(VgoProjectSettings.getInstance(ourProject).isIntegrationEnabled());
    assertEquals(List.of(VfsUtilCore.pathToUrl(ourDir.resolve("gopath").toString())), List.copyOf(GoProjectLibrariesService.getInstance(ourProject).getLibraryRootUrls()));
    assertTrue(PluginDescriptorLoader.getExtensions(ourProject, "com.intellij.editorNotificationProvider").stream()
                 .anyMatch(e -> e.getInstance() instanceof GoFileTooBigNotificationProvider));
  }

  @Test
  void moduleBuildersMakeGoModules() throws Exception {
    List<String> names = new ArrayList<>();
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.moduleBuilder")) {
      ModuleBuilder builder = (ModuleBuilder)extension.getInstance();
      Path dir = Files.createDirectories(ourDir.resolve("built" + names.size()));
      Project project = builder.createProject(dir.getFileName().toString(), dir.toString());
      Module module = builder.commit(project).get(0);
      assertTrue(GoModuleSettings.getInstance(module).isGoSupportEnabled(), builder.getPresentableName());
      assertEquals(List.of(LocalFileSystem.getInstance().findFileByIoFile(dir.toFile())), List.of(ModuleRootManager.getInstance(module).getContentRoots()));
      names.add(builder.getPresentableName());
    }
    assertEquals(3, names.size(), names.toString());
  }

  @Test
  void buildConstraintsAndCgoPreambleAreInjected() {
    PsiFile file = read(() -> PsiManager.getInstance(ourProject).findFile(ourRoot.findChild("main.go")));
    List<String> injected = new ArrayList<>();
    read(() -> {
      for (PsiComment comment : PsiTreeUtil.findChildrenOfType(file, PsiComment.class)) {
        List<Pair<PsiElement, TextRange>> files = InjectedLanguageManager.getInstance(ourProject).getInjectedPsiFiles(comment);
        if (files == null) continue;
        for (Pair<PsiElement, TextRange> pair : files) {
          injected.add(((PsiFile)pair.first).getLanguage().getID() + ":" + pair.first.getText());
        }
      }
      return null;
    });
    assertEquals(List.of("GoBuild:linux && amd64", "GoPlusBuild:linux,amd64", "cgo: #include <stdio.h>"), injected);
  }

  private static <T extends Component> List<T> find(Component root, Class<T> type) {
    List<T> result = new ArrayList<>();
    if (type.isInstance(root)) result.add(type.cast(root));
    if (root instanceof Container container) for (Component child : container.getComponents()) result.addAll(find(child, type));
    return result;
  }
}
