/*
 * Runs the plugin end to end against a temporary project whose SDK holds a scripted go binary,
 * then checks the commands that binary received and the notifications the IDE showed. Each test
 * calls open to write app/ and goroot/ under the JUnit temp folder, then drives a gutter run, a
 * quick fix or an action on the event dispatch thread. The script appends one line per call to
 * go-calls, which calls() reads back with the app path shortened. waitUntil polls for the
 * asynchronous results before any assertion.
 */
package com.selradex;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.execution.lineMarker.RunLineMarkerContributor;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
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
import com.selradex.project.GoModuleSettings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Benchmarks run from the gutter, where the go tool runs and what it reports, as the host joins them. A fake go in the
 * SDK records its folder and arguments, "builds" a test binary for -o, and fails with a syntax error for fmt and with an
 * undefined name for a build of a file that calls nope().
 */
class GoBenchExecutorJobsTest {
  /**
   * One test and one benchmark, so each gutter run can be checked to select only its own function.
   */
  private static final String TESTS = "package calc\n\nimport \"testing\"\n\nfunc TestAdd(t *testing.T) {\n}\n\n" +
                                      "func BenchmarkAdd(b *testing.B) {\n}\n";

  @TempDir
  Path myDir;

  /** Opens the project folder with its module's content root in app/, whose files are written first. */
  private Project open(Map<String, String> appFiles) throws Exception {
    // goroot holds a VERSION file, a minimal testing package so that *testing.T and *testing.B
    // resolve, and bin/go.
    Path goroot = myDir.resolve("goroot");
    Path calls = myDir.resolve("go-calls");
    GoTestProject.write(myDir.resolve("app"), appFiles);
    // In the script, pwd -P records the physical folder, and $2 of fmt is the file being
    // formatted. The -o loop writes a runnable empty script where the test binary should go, so
    // the later test2json step has something to run.
    GoTestProject.write(goroot, Map.of(
      "VERSION", "go1.19.8\n",
      "src/testing/testing.go", "package testing\n\ntype T struct{}\n\ntype B struct{}\n",
      "bin/go", "#!/bin/sh\necho \"$(pwd -P): $*\" >> '" + calls + "'\n" +
                "[ \"$1\" = fmt ] && echo \"$2:3:1: expected 'IDENT', found '}'\" >&2 && exit 2\n" +
                "[ \"$1\" = build ] && grep -qs 'nope()' ./*.go && echo './main.go:4:2: undefined: nope' >&2 && exit 2\n" +
                "while [ $# -gt 0 ]; do\n" +
                "  [ \"$1\" = -o ] && printf '#!/bin/sh\\n' > \"$2\" && chmod +x \"$2\"\n" +
                "  shift\n" +
                "done\n"));
    // The script must be executable for the IDE to launch it as the go command; the assertion
    // fails setup if the bit cannot be set.
    assertTrue(goroot.resolve("bin/go").toFile().setExecutable(true));
    ModuleImpl module = GoTestProject.open("gut", myDir, myDir.resolve("app"), goroot);
    // Go support is switched on for the module before the app and the SDK sources are indexed.
    GoModuleSettings.getInstance(module).setGoSupportEnabled(true);
    GoTestProject.index(module.getProject(), myDir.resolve("app"), goroot.resolve("src"));
    return module.getProject();
  }

  /** The go commands run so far, each as "folder: arguments" with the app folder as "app". */
  private String calls() throws Exception {
    Path calls = myDir.resolve("go-calls");
    // The file exists only after the first call, so no calls reads as an empty string. The app
    // path is resolved with toRealPath to match what pwd -P wrote, for example a temp folder
    // reached through a symlink.
    return Files.exists(calls) ? Files.readString(calls).replace(myDir.resolve("app").toRealPath().toString(), "app") : "";
  }

  private PsiFile psi(Project project, String fileName) {
    VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(myDir.resolve("app").resolve(fileName).toFile());
    return read(() -> PsiManager.getInstance(project).findFile(file));
  }

  @Test
  void gutterRunOnBenchmarkRunsItAloneAndOnTestThatTest() throws Exception {
    Project project = open(Map.of("calc_test.go", TESTS));
    runFromGutter(project, "BenchmarkAdd");
    runFromGutter(project, "TestAdd");
    String calls = calls();
    // The regex captures each build's -o path as group 1 and group 2, and the back-references
    // require test2json to run that same binary. The benchmark run passes -test.run ^$ so that no
    // test runs alongside it, and each name is quoted between \Q and \E.
    assertTrue(calls.matches("app: test -c -o (.+) \\.\napp: tool test2json -t -p command-line-arguments \\1 " +
                             "-test\\.v -test\\.paniconexit0 -test\\.run \\^\\$ -test\\.bench \\^\\\\QBenchmarkAdd\\\\E\\$\n" +
                             "app: test -c -o (.+) \\.\napp: tool test2json -t -p command-line-arguments \\2 " +
                             "-test\\.v -test\\.paniconexit0 -test\\.run \\^\\\\QTestAdd\\\\E\\$\n"), calls);
  }

  @Test
  void goGetOfTheUnresolvedImportRunsInTheModuleContentRoot() throws Exception {
    Project project = open(Map.of("go.mod", "module example.com/gut\n\ngo 1.19\n",
                                  "main.go", "package main\n\nimport \"nothere/x\"\n\nfunc main() { x.Y() }\n"));
    PsiFile file = psi(project, "main.go");
    // The quick fix is picked from the annotations of main.go by its text, which names the
    // unresolved import path.
    IntentionAction goGet = GoTestProject.annotations(file, false).stream().flatMap(a -> a.getQuickFixes().stream())
      .filter(f -> f.getText().equals("go get nothere/x")).findFirst().orElseThrow();
    // Quick fixes run on the event dispatch thread; no editor is passed.
    ApplicationManager.getApplication().invokeAndWait(() -> goGet.invoke(project, null, file));
    // the go.mod project also lists its modules in the background, in the same folder
    GoTestProject.waitUntil("go get ran", () -> calls().contains(" get "));
    // The fix runs go get with -t and -v on the path and all packages beneath it, in app, the
    // module's content root.
    assertEquals(List.of("app: get -t -v nothere/x/..."), calls().lines().filter(l -> l.contains(" get ")).toList());
  }

  @Test
  void goFmtOfAFileWithASyntaxErrorReportsTheFailure() throws Exception {
    Project project = open(Map.of("main.go", "package main\n\nfunc main() {\n"));
    List<Notification> shown = new CopyOnWriteArrayList<>();
    project.getMessageBus().connect().subscribe(Notifications.TOPIC, shown::add);
    VirtualFile file = psi(project, "main.go").getVirtualFile();
    // A minimal data context: only PROJECT and VIRTUAL_FILE are answered, and every other key gets
    // null.
    DataContext context = dataId -> CommonDataKeys.PROJECT.is(dataId) ? project : CommonDataKeys.VIRTUAL_FILE.is(dataId) ? file : null;
    ApplicationManager.getApplication().invokeAndWait(() -> ActionManager.getInstance().getAction("GoFmtFileAction")
      .actionPerformed(AnActionEvent.createFromDataContext("EditorPopup", null, context)));
    GoTestProject.waitUntil("a notification", () -> !shown.isEmpty());
    // the notification is titled with the action's text, from the descriptor's resource bundle
    assertEquals("WARNING [Go external tools integration] go fmt: go fmt exited with code 2\n" +
                 file.getPath() + ":3:1: expected 'IDENT', found '}'", shown.get(0).toString());
  }

  @Test
  void runWhoseBuildFailsReportsTheFailureOnce() throws Exception {
    // The '|' marks the caret for openMarked and is removed from the text written to disk, so the
    // file calls nope() and the scripted build fails.
    String main = "package main\n\nfunc |main() {\n\tnope()\n}\n";
    Project project = open(Map.of("main.go", main.replace("|", "")));
    List<Notification> shown = new CopyOnWriteArrayList<>();
    project.getMessageBus().connect().subscribe(Notifications.TOPIC, shown::add);
    Editor editor = GoTestProject.openMarked(project, myDir.resolve("app"), "main.go", main);
    ApplicationManager.getApplication().invokeAndWait(() -> ActionManager.getInstance().getAction("RunClass")
      .actionPerformed(AnActionEvent.createFromDataContext("test", null, EditorUtil.getEditorDataContext(editor))));
    GoTestProject.waitUntil("the build's notification", () -> !shown.isEmpty());
    // An empty invokeAndWait lets events already queued on the dispatch thread run, so a second
    // notification of the same failure would be in the list before it is checked.
    ApplicationManager.getApplication().invokeAndWait(() -> { });
    // the run's console shows the compiler's errors; the build tells its failure in its own notification
    assertEquals("[ERROR [Go build] Compilation failed: ]", shown.toString());
  }

  /** The Run action of the gutter icon on the name, with the caret on it in an editor, until the run is shown and ends. */
  private static void runFromGutter(Project project, String name) throws Exception {
    PsiFile file = read(() -> PsiManager.getInstance(project).findFile(
      LocalFileSystem.getInstance().findFileByPath(project.getBasePath() + "/app/calc_test.go")));
    // The first occurrence of each name in TESTS is its declaration, so the element found is the
    // function's identifier.
    PsiElement element = read(() -> file.findElementAt(file.getText().indexOf(name)));
    AnAction run = read(() -> {
      // Each registered run line marker contributor is asked in turn; the first that recognises
      // the element supplies the actions, and its first action is taken.
      for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.runLineMarkerContributor")) {
        RunLineMarkerContributor.Info info = ((RunLineMarkerContributor)extension.getInstance()).getInfo(element);
        if (info != null) return info.actions[0];
      }
      return null;
    });
    // The caret is placed on the name, so the action's data context points at the function to run.
    Editor editor = FileEditorManager.getInstance(project)
      .openTextEditor(new OpenFileDescriptor(project, file.getVirtualFile(), read(element::getTextOffset)), true);
    // Counting the descriptors before the run lets the new one be found at that index, even after
    // an earlier run in the same test.
    int runs = RunContentManager.getInstance(project).getAllDescriptors().size();
    ApplicationManager.getApplication().invokeAndWait(
      () -> run.actionPerformed(AnActionEvent.createFromDataContext("gutter", null, EditorUtil.getEditorDataContext(editor))));
    GoTestProject.waitUntil("the run shown", () -> RunContentManager.getInstance(project).getAllDescriptors().size() > runs);
    RunContentDescriptor descriptor = RunContentManager.getInstance(project).getAllDescriptors().get(runs);
    // Waits up to 30 seconds for the run's process to end, so the next run or the calls() check
    // sees all of its go calls.
    assertTrue(descriptor.getProcessHandler().waitFor(30_000));
  }
}
