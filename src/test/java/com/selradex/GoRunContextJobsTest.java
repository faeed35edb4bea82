/*
 * Checks that Go run configurations come out of the registered run-configuration producers and out
 * of the gutter icon's Run action, end to end. Before each test, a temporary app is written with a
 * main file, a test file holding two test functions, and a goroot whose go script appends its
 * arguments to go-calls. When that script is given -o, it also writes an executable that prints a
 * line. Each test finds a PSI element by text through element, hands it to the producers or to the
 * line-marker contributors, and asserts on the recorded go calls, the console text and the run
 * manager's settings.
 */
package com.selradex;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.ConfigurationFromContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.lineMarker.RunLineMarkerContributor;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.selradex.execution.application.GoApplicationConfiguration;
import com.selradex.project.GoModuleSettings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Run configurations made from the place the user runs, through the registered producers, and the host's Run action of a
 * gutter icon. A fake go in the SDK records its calls and "builds" a program that prints a line.
 */
class GoRunContextJobsTest {
  /**
   * The smallest main package; "main()" occurs only in the declaration, so element("main.go",
   * "main()") lands on the function's name and not on the package clause.
   */
  private static final String MAIN = "package main\n\nfunc main() {\n\tprintln(\"hi\")\n}\n";
  /**
   * Two test functions, so that running TestB can show that the -test.run pattern selects that one
   * test alone.
   */
  private static final String TESTS = "package main\n\nimport \"testing\"\n\nfunc TestA(t *testing.T) {\n}\n\nfunc TestB(t *testing.T) {\n}\n";

  /**
   * This is an instance field with the default lifecycle, so each test gets a fresh folder, and
   * go-calls starts absent for every test.
   */
  @TempDir
  Path myDir;
  private Path myApp;
  /**
   * The fake go appends one line per call here; the tests read the whole file and match all calls
   * in order, so a call that is not expected makes the match fail.
   */
  private Path myGoCalls;
  private Project myProject;

  @BeforeEach
  void openProject() throws Exception {
    myApp = myDir.resolve("app");
    Path goroot = myDir.resolve("goroot");
    myGoCalls = myDir.resolve("go-calls");
    // The script logs "$*" and then shifts through its arguments; when it meets -o, the next
    // argument is the output path, where it writes a shell program that echoes hello from main and
    // marks it executable.
    GoTestProject.write(myDir, Map.of(
      "app/main.go", MAIN,
      "app/main_test.go", TESTS,
      "goroot/VERSION", "go1.19.8\n",
      "goroot/src/testing/testing.go", "package testing\n\ntype T struct{}\n",
      "goroot/bin/go", "#!/bin/sh\necho \"$*\" >> '" + myGoCalls + "'\n" +
                       "while [ $# -gt 0 ]; do\n" +
                       "  [ \"$1\" = -o ] && printf '#!/bin/sh\\necho hello from main\\n' > \"$2\" && chmod +x \"$2\"\n" +
                       "  shift\n" +
                       "done\n"));
    // The SDK must be able to run the script; setExecutable returns false when it cannot change
    // the mode, and then setup fails here rather than at run time.
    assertTrue(myDir.resolve("goroot/bin/go").toFile().setExecutable(true));
    ModuleImpl module = GoTestProject.open("app", myApp, myApp, goroot);
    // Go support is turned on before the indexing below and before any test asks for producers or
    // line markers.
    GoModuleSettings.getInstance(module).setGoSupportEnabled(true);
    myProject = module.getProject();
    // Both the app and the SDK's src are indexed, so the testing package imported by main_test.go
    // can be found.
    GoTestProject.index(myProject, myApp, goroot.resolve("src"));
  }

  @Test
  void producerMakesAndRecognisesGoBuildOfMainFile() {
    // indexOf returns the first match, in "func main()", and findElementAt gives the leaf token at
    // that offset, the identifier main.
    PsiElement main = element("main.go", "main()");
    List<String> made = read(() -> {
      List<String> names = new ArrayList<>();
      ConfigurationContext context = new ConfigurationContext(main, DataContext.EMPTY_CONTEXT);
      // Every registered producer is tried, and only those that return a configuration add an
      // entry, so the single expected entry also shows that no other producer claims main.go.
      for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.runConfigurationProducer")) {
        // Generics are not checked at run time, so this cast only needs a
        // LazyRunConfigurationProducer; a producer of another configuration type would fail at the
        // cast to GoApplicationConfiguration below.
        @SuppressWarnings("unchecked")
        LazyRunConfigurationProducer<GoApplicationConfiguration> producer = (LazyRunConfigurationProducer<GoApplicationConfiguration>)extension.getInstance();
        ConfigurationFromContext fromContext = producer.createConfigurationFromContext(context);
        if (fromContext == null) continue;
        GoApplicationConfiguration configuration = (GoApplicationConfiguration)fromContext.getConfiguration();
        // Each entry joins the name, the kind, the file paths and whether the same producer
        // recognises the configuration it just made in the same context; the expected true checks
        // that round trip.
        names.add(configuration.getName() + " " + configuration.getKind() + " " + configuration.getFilePaths() + " " +
                  producer.isConfigurationFromContext(configuration, context));
      }
      return names;
    });
    // For example "go build main.go FILE [<temp>/app/main.go] true": the name comes from the file,
    // and the kind is FILE with the one absolute path.
    assertEquals(List.of("go build main.go FILE [" + myApp.resolve("main.go") + "] true"), made);
  }

  @Test
  void gutterRunOnMainRunsTheProgram() throws Exception {
    RunContentDescriptor descriptor = runFromGutter("main.go", "main()");
    // waitFor returns false if the process is still alive after 30 seconds, which fails the test
    // instead of hanging it.
    assertTrue(descriptor.getProcessHandler().waitFor(30_000));
    // go builds main.go into a binary named after the configuration, which is then run
    String build = Files.readString(myGoCalls);
    // matches needs the whole file to fit, so go was called exactly once; \S+ is the output
    // folder, followed by the binary name "go build main.go", and then the quoted absolute source
    // path.
    assertTrue(build.matches("build -o \\S+go build main\\.go " + Pattern.quote(myApp.resolve("main.go").toString()) + "\n"), build);
    ConsoleViewImpl console = (ConsoleViewImpl)descriptor.getExecutionConsole();
    // The process can end before the console shows all its text, so the test waits for the exit
    // line before comparing the whole console.
    GoTestProject.waitUntil("the run finished", () -> console.getText().contains("exit code"));
    // The program's line, an empty line, and then the console's exit message.
    assertEquals("hello from main\n\nApplication finished with exit code 0\n", console.getText());
    // the run manager keeps the configuration made from the context
    assertEquals(List.of("go build main.go"), RunManager.getInstance(myProject).getAllSettings().stream().map(RunnerAndConfigurationSettings::getName).toList());
  }

  @Test
  void gutterRunOnTestFunctionRunsThatTestAlone() throws Exception {
    RunContentDescriptor descriptor = runFromGutter("main_test.go", "TestB");
    assertTrue(descriptor.getProcessHandler().waitFor(30_000));
    // the test binary that go built is run for TestB only
    String calls = Files.readString(myGoCalls);
    // The first call builds a test binary in the current folder into a path captured as group 1;
    // the second runs that same path through test2json, with -test.run ^\QTestB\E$, which quotes
    // the name and anchors it so that TestA cannot match.
    assertTrue(calls.matches("test -c -o (.+) \\.\ntool test2json -t -p command-line-arguments \\1 " +
                             "-test\\.v -test\\.paniconexit0 -test\\.run \\^\\\\QTestB\\\\E\\$\n"), calls);
  }

  /**
   * Returns the leaf PSI element at the first occurrence of the text in the file; callers pass
   * text whose first occurrence is the name they want.
   */
  private PsiElement element(String fileName, String at) {
    PsiFile file = psi(fileName);
    return read(() -> file.findElementAt(file.getText().indexOf(at)));
  }

  private PsiFile psi(String fileName) {
    VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(myApp.resolve(fileName).toFile());
    return read(() -> PsiManager.getInstance(myProject).findFile(file));
  }

  /** The Run action of the gutter icon on the name, with the caret on it in an editor; the run's content, once shown. */
  private RunContentDescriptor runFromGutter(String fileName, String name) throws Exception {
    PsiElement element = element(fileName, name);
    AnAction run = read(() -> {
      // Contributors are tried in registration order and the first one that gives info wins; its
      // first action is taken as the Run action.
      for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.runLineMarkerContributor")) {
        RunLineMarkerContributor.Info info = ((RunLineMarkerContributor)extension.getInstance()).getInfo(element);
        if (info != null) return info.actions[0];
      }
      return null;
    });
    // The action must be the platform's registered RunClass action, looked up by its id, and not
    // one the contributor created itself.
    assertEquals("RunClass", ActionManager.getInstance().getId(run));
    // An editor opened with the caret at the element's offset supplies the data context that a
    // gutter click would have.
    Editor editor = FileEditorManager.getInstance(myProject)
      .openTextEditor(new OpenFileDescriptor(myProject, psi(fileName).getVirtualFile(), read(element::getTextOffset)), true);
    // actionPerformed must run on the event thread; invokeAndWait returns once the action has been
    // dispatched, while the run itself shows up later.
    ApplicationManager.getApplication().invokeAndWait(
      () -> run.actionPerformed(AnActionEvent.createFromDataContext("gutter", null, EditorUtil.getEditorDataContext(editor))));
    // The run's content appears asynchronously, so the test polls until a descriptor exists; each
    // test starts one run, so the first descriptor is that run.
    GoTestProject.waitUntil("the run shown", () -> !RunContentManager.getInstance(myProject).getAllDescriptors().isEmpty());
    return RunContentManager.getInstance(myProject).getAllDescriptors().get(0);
  }
}
