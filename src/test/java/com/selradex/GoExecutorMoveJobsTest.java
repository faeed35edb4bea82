/*
 * Drives three host-level flows against a scripted GOROOT: a go get quick fix whose command fails,
 * the go fmt file action on an open editor, and moving a function declaration into a new package.
 * The open helper writes a go script and a strings package into the shared temp dir, opens the
 * given folder as a project and indexes it with the GOROOT sources. The file helper looks up the
 * PSI for a path inside a read action. Each test then checks what the user would see: a
 * notification, the editor and PSI text, or the rewritten source files.
 */
package com.selradex;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.selradex.project.GoProjectLibrariesService;
import com.selradex.psi.GoFunctionDeclaration;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** A user's go command that fails, go fmt on an open file, and a moved declaration with what its code names, as the host joins them. */
class GoExecutorMoveJobsTest {
  @TempDir
  Path myDir;

  /**
   * Opens the folder as a project whose GOROOT holds strings and a go that fails as go get fails on a path without a dot;
   * its go fmt puts a space before a function's opening brace.
   */
  private Project open(Path dir) throws Exception {
    // The GOROOT sits beside the project folder in the temp dir, so callers pass a sibling such as
    // myDir/app, not a parent.
    Path goroot = myDir.resolve("goroot");
    // The script has two branches. For fmt it rewrites "){" to ") {" in the file named by its
    // second argument and exits 0. For anything else it prints a module path error to stderr and
    // exits 1, which the notification test expects to see quoted.
    GoTestProject.write(goroot, Map.of("VERSION", "go1.19\n", "src/strings/strings.go", "package strings\n\nfunc ToUpper(s string) string { return s }\n",
                                       "bin/go", "#!/bin/sh\n[ \"$1\" = fmt ] && sed -i 's/){/) {/' \"$2\" && exit 0\necho 'malformed module path \"nothere/x\": missing dot in first path element' >&2\nexit 1\n"));
    // Without the executable bit the script could not be launched as the go tool.
    goroot.resolve("bin/go").toFile().setExecutable(true);
    Project project = GoTestProject.open(dir.getFileName().toString(), dir, dir, goroot).getProject();
    GoTestProject.index(project, dir, goroot.resolve("src"));
    return project;
  }

  private static PsiFile file(Project project, Path path) {
    return read(() -> PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(path.toFile())));
  }

  @Test
  void aFailingGoGetOfTheUnresolvedImportFixIsNotified() throws Exception {
    Path app = myDir.resolve("app");
    GoTestProject.write(app, Map.of("main.go", "package main\n\nimport \"nothere/x\"\n\nfunc main() { x.Y() }\n"));
    Project project = open(app);
    List<Notification> shown = new CopyOnWriteArrayList<>();
    // Every notification posted on the project's bus is collected. A CopyOnWriteArrayList lets the
    // polling below read the list while notifications may still be added.
    project.getMessageBus().connect().subscribe(Notifications.TOPIC, shown::add);
    PsiFile file = file(project, app.resolve("main.go"));
    // The go get fix is found by its label among the quick fixes of all the file's annotations.
    // orElseThrow fails the test if no annotation offers it.
    IntentionAction goGet = GoTestProject.annotations(file, false).stream().flatMap(a -> a.getQuickFixes().stream())
      .filter(f -> f.getText().equals("go get nothere/x")).findFirst().orElseThrow();
    // No editor is passed: the fix runs with just the project and file, on the event thread.
    ApplicationManager.getApplication().invokeAndWait(() -> goGet.invoke(project, null, file));
    GoTestProject.waitUntil("a notification", () -> !shown.isEmpty());
    // The expected text joins the exit-code line with the script's stderr, so the notification
    // must carry the tool's own message. The command also shows -t -v and a /... suffix that the
    // fix adds to the import path.
    assertEquals("WARNING [Go external tools integration] go get -t -v nothere/x/...: go get -t -v nothere/x/... exited with code 1\n" +
                 "malformed module path \"nothere/x\": missing dot in first path element", shown.get(0).toString());
  }

  @Test
  void goFmtOnAnOpenFileReloadsItsDocumentAndPsi() throws Exception {
    Path app = myDir.resolve("app");
    GoTestProject.write(app, Map.of("main.go", "package main\n\nfunc main(){}\n"));
    Project project = open(app);
    Editor editor = FileEditorManager.getInstance(project)
      .openTextEditor(new OpenFileDescriptor(project, LocalFileSystem.getInstance().findFileByIoFile(app.resolve("main.go").toFile())), false);
    // The action is looked up by its id and given a data context built from the editor, so it acts
    // on the open file.
    ApplicationManager.getApplication().invokeAndWait(() -> ActionManager.getInstance().getAction("GoFmtFileAction")
      .actionPerformed(AnActionEvent.createFromDataContext("test", null, EditorUtil.getEditorDataContext(editor))));
    // The document changes only after the script has rewritten the file on disk and the host has
    // reloaded it, so the test polls for the formatted brace before comparing the exact text.
    GoTestProject.waitUntil("the formatted text", () -> editor.getDocument().getText().contains(") {"));
    assertEquals("package main\n\nfunc main() {}\n", editor.getDocument().getText());
    // Comparing the PSI text with the document checks that the PSI was reloaded too, not only the
    // editor.
    assertEquals(editor.getDocument().getText(), read(file(project, app.resolve("main.go"))::getText));
  }

  @Test
  void aMovedFunctionQualifiesWhatStaysBehindAndImportsWhatItUses() throws Exception {
    Path src = myDir.resolve("src");
    GoTestProject.write(src, Map.of("m/shapes/shapes.go", "package shapes\n\nimport \"strings\"\n\ntype Shape interface {\n\tName() string\n}\n\n" +
                                                          "func Label(s Shape) string { return strings.ToUpper(s.Name()) }\n"));
    Project project = open(src);
    // src is registered as a library root so that packages under it, such as m/shapes, have import
    // paths the move can write.
    GoProjectLibrariesService.getInstance(project).setLibraryRootUrls(List.of(LocalFileSystem.getInstance().findFileByIoFile(src.toFile()).getUrl()));
    PsiFile source = file(project, src.resolve("m/shapes/shapes.go"));
    // The only function, Label, is moved into a new geom package folder, where geom.go is expected
    // afterwards.
    GoTestProject.moveDeclaration(read(() -> PsiTreeUtil.findChildOfType(source, GoFunctionDeclaration.class)), src.resolve("m/geom").toString(), "geom");
    // shapes.go keeps Shape but loses Label, and with it the strings import that only Label used.
    assertEquals("package shapes\n\ntype Shape interface {\n\tName() string\n}\n", read(source::getText));
    // as gofmt leaves it, and it builds: the string result type stays predeclared
    assertEquals("package geom\n\nimport (\n\t\"m/shapes\"\n\t\"strings\"\n)\n\nfunc Label(s shapes.Shape) string { return strings.ToUpper(s.Name()) }\n",
                 read(file(project, src.resolve("m/geom/geom.go"))::getText));
  }
}
