/*
 * Runs plugin parts only as their registrations load them: change signature and the registered
 * intention that expands grouped parameter types, profiler and run configuration types, struct tag
 * completion, the test generating actions, loading a go.mod project through a fake go binary, and
 * the Go code style page. `setUp` writes three sources and a GOROOT of a version file and
 * `builtin`, then opens them as a one-module project that the tests share through `ourProject` and
 * `ourRoot`. The go.mod test opens a second project through the same `open`, indexed with the same
 * GOROOT. Files are found by name under the root and read inside read actions, and edits run on
 * the event thread.
 */
package com.selradex;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.profiler.api.configurations.ProfilerConfigurationType;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.selradex.execution.GoBuildingRunConfiguration;
import com.selradex.formatter.settings.GoCodeStyleConfigurable;
import com.selradex.formatter.settings.GoCodeStyleSettings;
import com.selradex.execution.application.GoApplicationConfiguration;
import com.selradex.execution.testing.GoTestRunConfigurationType;
import com.selradex.intentions.GoExpandSignatureTypesIntention;
import com.selradex.project.GoModuleSettings;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.refactor.changeSignature.GoChangeSignatureBuilder;
import com.selradex.refactor.changeSignature.GoParameterInfo;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.project.VgoModulesRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs that run only as plugin.xml registers them: each goes from its registration through the stand-in host. */
class GoDescriptorJobsTest {
  /**
   * `pair` has two parameters of different types for reordering; `span` groups `x, y int` for the
   * expand intention.
   */
  private static final String SIG =
    "package main\n\nfunc pair(a int, b string) {}\n\nfunc span(x, y int) {}\n\nfunc use() {\n\tpair(1, \"x\")\n\tspan(1, 2)\n}\n";
  /**
   * The first tag ends just after "name," for option completion; the second tag is the bare
   * partial key `j`.
   */
  private static final String TAGS = "package main\n\ntype User struct {\n\tName string `json:\"name,\"`\n\tAge  int    `j`\n}\n";
  /**
   * A lone package clause; the generated test is checked after it.
   */
  private static final String GEN = "package main\n";

  @TempDir
  static Path ourDir;
  /**
   * Kept as `ProjectImpl`, so `setUp` casts the project of the opened module.
   */
  private static ProjectImpl ourProject;
  private static VirtualFile ourRoot;
  /**
   * Shared by every project that `open` creates, as its SDK and as an indexed folder.
   */
  private static Path ourGoroot;

  @BeforeAll
  static void setUp() throws Exception {
    Path dir = ourDir.resolve("app");
    GoTestProject.write(dir, Map.of("sig.go", SIG, "tags.go", TAGS, "gen_test.go", GEN));
    ourGoroot = ourDir.resolve("goroot");
    GoTestProject.write(ourGoroot, Map.of(
      "VERSION", "go1.22.0",
      "src/builtin/builtin.go", "package builtin\n\ntype string string\n\ntype int int\n"));

    ourProject = (ProjectImpl)open("app", dir).getProject();
    ourRoot = LocalFileSystem.getInstance().findFileByIoFile(dir.toFile());
  }

  /** Opens the folder as a project of one module with the GOROOT as its SDK; the folder, the GOROOT and the other folders are indexed. */
  private static ModuleImpl open(String name, Path dir, Path... others) {
    ModuleImpl module = GoTestProject.open(name, dir, dir, ourGoroot);
    GoTestProject.index(module.getProject(), dir, ourGoroot.resolve("src"));
    // Extra folders, such as the module cache of the go.mod test, are indexed into the same
    // project.
    GoTestProject.index(module.getProject(), others);
    return module;
  }

  private static PsiFile file(String name) {
    // Looks the name up only directly under the app folder, not in subfolders.
    return read(() -> PsiManager.getInstance(ourProject).findFile(ourRoot.findChild(name)));
  }

  private static Editor editor(PsiFile file, int offset) {
    // The editor works on the PSI file's document, so edits made through it show in `file(...)`
    // text.
    Editor editor = EditorFactory.getInstance().createEditor(read(() -> PsiDocumentManager.getInstance(ourProject).getDocument(file)), ourProject);
    editor.getCaretModel().moveToOffset(offset);
    return editor;
  }

  @Test
  void changeSignatureRenamesAndReordersParametersAndMendsCallsAndExpandsTypes() {
    // The first function declaration in `sig.go` is `pair`.
    GoFunctionDeclaration pair = read(() -> PsiTreeUtil.findChildOfType(file("sig.go"), GoFunctionDeclaration.class));
    // `getParameters` gives `a, b` in source order; passing index 1 then 0 swaps them into `b, a`.
    List<GoParameterInfo> parameters = read(() -> GoChangeSignatureBuilder.getParameters(pair.getSignature()));
    ApplicationManager.getApplication().invokeAndWait(
      () -> GoChangeSignatureBuilder.create(pair).withNewMethodName("pairUp").withParameters(parameters.get(1), parameters.get(0)).run());
    // The registered "expand signature types" intention runs the same refactoring, later on the event thread.
    IntentionAction expand = null;
    // Finds the intention among the instances registered under the intention extension point, not
    // by constructing it.
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.intentionAction")) {
      if (extension.getInstance() instanceof GoExpandSignatureTypesIntention intention) expand = intention;
    }
    PsiFile sig = file("sig.go");
    // The first "span" in `SIG` is its declaration, because the call comes later, so the caret
    // sits on the function to expand.
    Editor editor = editor(sig, SIG.indexOf("span"));
    IntentionAction intention = expand;
    // `expand` is copied into a final local first, because a lambda can only capture a variable
    // that is not reassigned.
    ApplicationManager.getApplication().invokeAndWait(() -> intention.invoke(ourProject, editor, sig));
    // An empty task on the event thread returns only after the work the intention queued there has
    // run.
    ApplicationManager.getApplication().invokeAndWait(() -> {});
    // `pair` is renamed and its parameters swapped, and its call swaps its arguments to `"x", 1`;
    // `span` gets `x int, y int`, and its call stays as it was.
    assertEquals("package main\n\nfunc pairUp(b string, a int) {}\n\nfunc span(x int, y int) {}\n\nfunc use() {\n\tpairUp(\"x\", 1)\n\tspan(1, 2)\n}\n", read(() -> file("sig.go").getText()));
  }

  @Test
  void profilerTypesAreFoundUnderTheirPointAndRunConfigurationTypesStayConfigurationTypes() {
    List<String> ids = new ArrayList<>();
    for (ProfilerConfigurationType<?> type : ProfilerConfigurationType.Companion.availableEPs()) ids.add(type.getId());
    assertTrue(ids.containsAll(List.of("PprofCpuConfigurationType", "PprofMemoryConfigurationType")), ids.toString());
    // Exactly four profiler types in all, two of which are the pprof ones.
    assertEquals(4, ids.size(), ids.toString());
    List<String> runTypes = new ArrayList<>();
    // The test run configuration type must still be registered as an ordinary run configuration
    // type.
    for (ConfigurationType type : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) runTypes.add(type.getId());
    assertTrue(runTypes.contains(GoTestRunConfigurationType.getInstance().getId()), runTypes.toString());
  }

  @Test
  void structTagCompletionOffersKeysAndOptions() {
    // The offset right after "`j", where tag keys are completed.
    String key = "`j";
    assertTrue(complete("tags.go", TAGS.indexOf(key) + key.length()).contains("json"));
    // The offset right after "name," inside the json tag value, where options are completed.
    String option = "name,";
    assertTrue(complete("tags.go", TAGS.indexOf(option) + option.length()).contains("omitempty"));
  }

  /** The lookup strings that the contributors registered for the language of the element at the offset offer there. */
  private static List<String> complete(String name, int offset) {
    PsiFile psiFile = file(name);
    // The position is the element holding the character before the offset, the token that ends at
    // the caret; the prefix is empty.
    return GoTestProject.complete(psiFile, read(() -> psiFile.findElementAt(offset - 1)), offset, "");
  }

  @Test
  void testFunctionActionsGenerateATest() {
    // The group's children in registration order; the first child, `Test`, is the one run below.
    AnAction[] actions = ((ActionGroup)ActionManager.getInstance().getAction("GotestGenerateActions")).getChildren(null);
    List<String> texts = new ArrayList<>();
    for (AnAction action : actions) texts.add(action.getTemplatePresentation().getText());
    assertEquals(List.of("Test", "Benchmark", "Example"), texts);
    PsiFile file = file("gen_test.go");
    Editor editor = editor(file, GEN.length());
    // Answers only the editor, file and project keys; any other key gets null.
    DataContext context = dataId -> CommonDataKeys.EDITOR.is(dataId) ? editor
                                    : CommonDataKeys.PSI_FILE.is(dataId) ? file
                                    : CommonDataKeys.PROJECT.is(dataId) ? ourProject : null;
    // The action writes to the file, so it runs in a write action on the event thread.
    ApplicationManager.getApplication().invokeAndWait(() -> ApplicationManager.getApplication().runWriteAction(
      () -> actions[0].actionPerformed(AnActionEvent.createFromDataContext("GenerateGroup", null, context))));
    String text = read(() -> file("gen_test.go").getText());
    // The `testing` import is added after the package clause and an empty `Test` function ends the
    // file.
    assertTrue(text.startsWith("package main\n\nimport \"testing\"\n\n") && text.endsWith("\n\nfunc Test(t *testing.T) {\n}\n"), text);
  }

  @Test
  void goModProjectLoadsItsModulesAndResolvesTheirImports() throws Exception {
    // A go.mod project whose two requirements are in a module cache; main.go imports only one of them.
    Path dir = Files.createDirectories(ourDir.resolve("mod"));
    // The module cache lies outside the project folder and is indexed as an extra folder by
    // `open`.
    Path cache = ourDir.resolve("cache");
    Files.writeString(dir.resolve("go.mod"), "module example.com/app\n\ngo 1.22\n\nrequire (\n\texample.com/used v1.0.0\n\texample.com/unused v1.0.0\n)\n");
    Files.writeString(dir.resolve("main.go"), "package main\n\nimport \"example.com/used\"\n\nfunc main() {\n\tused.Hello()\n}\n");
    // Each required module goes at `cache/example.com/<name>@v1.0.0` with its own `go.mod` and a
    // `Hello` function.
    for (String name : List.of("used", "unused")) {
      Path module = Files.createDirectories(cache.resolve("example.com/" + name + "@v1.0.0"));
      Files.writeString(module.resolve("go.mod"), "module example.com/" + name + "\n");
      Files.writeString(module.resolve(name + ".go"), "package " + name + "\n\nfunc Hello() {}\n");
    }
    // The fake go answers "go list -m -json all" as go does for this module.
    Path json = Files.writeString(ourDir.resolve("list.json"),
      "{\"Path\": \"example.com/app\", \"Main\": true, \"Dir\": \"" + dir + "\", \"GoVersion\": \"1.22\"}\n" +
      "{\"Path\": \"example.com/used\", \"Version\": \"v1.0.0\", \"Dir\": \"" + cache.resolve("example.com/used@v1.0.0") + "\"}\n" +
      "{\"Path\": \"example.com/unused\", \"Version\": \"v1.0.0\", \"Dir\": \"" + cache.resolve("example.com/unused@v1.0.0") + "\"}\n");
    // A shell script in the GOROOT's `bin`: any arguments containing "list" print the JSON file;
    // all others print nothing.
    Path go = Files.writeString(Files.createDirectories(ourGoroot.resolve("bin")).resolve("go"),
      "#!/bin/sh\ncase \"$*\" in *list*) cat '" + json + "';; esac\n");
    // Without the executable bit the script could not run as `go`.
    go.toFile().setExecutable(true);

    // Opening the project starts the registered vgo integration listener; turning the integration on then loads the modules.
    ModuleImpl module = open("mod", dir, cache);
    Project project = module.getProject();
    VirtualFile root = LocalFileSystem.getInstance().findFileByIoFile(dir.toFile());
    // Go support is turned on for the module before the integration, and the integration switch
    // starts the loading.
    GoModuleSettings.getInstance(module).setGoSupportEnabled(true);
    VgoProjectSettings.getInstance(project).setIntegrationEnabled(true);
    // Loading is asynchronous, so the test polls until the registry holds modules for this module.
    GoTestProject.waitUntil("the modules loaded", () -> !VgoModulesRegistry.getInstance(project).getModules(module).isEmpty());
    assertEquals(1, VgoModulesRegistry.getInstance(project).getModules(module).size());

    PsiFile goMod = read(() -> PsiManager.getInstance(project).findFile(root.findChild("go.mod")));
    List<String> problems = new ArrayList<>();
    // Collects the text of each element the unused dependency inspection flags in `go.mod`.
    for (ProblemDescriptor d : GoTestProject.problems(goMod, "VgoUnusedDependency")) problems.add(d.getPsiElement().getText());
    assertEquals(1, problems.size(), problems.toString());
    // The one flagged element is the `example.com/unused` requirement, since `main.go` imports
    // only `used`.
    assertTrue(problems.get(0).startsWith("example.com/unused"), problems.toString());
    // A run configuration on the module's package finds it.
    GoApplicationConfiguration configuration = GoTestProject.application(module, GoBuildingRunConfiguration.Kind.PACKAGE);
    configuration.setPackage("example.com/app");
    // Throws if the configuration is invalid; returning normally means the package was found.
    configuration.checkConfiguration();
  }

  @Test
  void goCodeStylePageEditsGoCodeStyleSettings() throws Exception {
    // The Go code style's tab indent is checked by GoCodeInsightJobsTest.formattingGivesGofmtLayout.
    LanguageCodeStyleSettingsProvider go = null;
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.langCodeStyleSettingsProvider")) {
      // Keeps the registered provider whose language is Go.
      if (extension.getInstance() instanceof LanguageCodeStyleSettingsProvider provider && provider.getLanguage() == GoLanguage.INSTANCE) go = provider;
    }
    CodeStyleSettings settings = new CodeStyleSettings();
    Configurable page = go.createConfigurable(settings, new CodeStyleSettings());
    assertInstanceOf(GoCodeStyleConfigurable.class, page);
    page.createComponent();
    // `reset` loads the settings into the page, so the page starts with the field's current value,
    // false.
    page.reset();
    GoCodeStyleSettings goSettings = settings.getCustomSettings(GoCodeStyleSettings.class);
    // Changing the settings object directly makes it differ from what the page shows.
    goSettings.USE_BACK_QUOTES_FOR_IMPORTS = true;
    assertTrue(page.isModified());
    page.apply();
    // `apply` writes the page's false back over the settings, so the direct change is undone.
    assertFalse(goSettings.USE_BACK_QUOTES_FOR_IMPORTS);
  }
}
