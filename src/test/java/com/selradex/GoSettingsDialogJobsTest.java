package com.selradex;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Jobs that end in a settings or rename dialog, up to the dialog (which needs a screen). */
class GoSettingsDialogJobsTest {
  @TempDir
  Path myDir;

  @Test
  void addImportAliasNamesImportBeforeRename() throws Exception {
    // The import gets its package name as alias, so the code stays valid until the rename dialog asks for a new one.
    String text = "package main\n\nimport \"fmt\"\n\nfunc main() {\n\tfmt.Println(1)\n}\n";
    GoTestProject.write(myDir, Map.of("app/main.go", text, "goroot/VERSION", "go1.19.8\n",
                                      "goroot/src/fmt/print.go", "package fmt\n\nfunc Println(a ...any) {}\n"));
    Path app = myDir.resolve("app");
    Project project = GoTestProject.open("app", app, app, myDir.resolve("goroot")).getProject();
    GoTestProject.index(project, app, myDir.resolve("goroot/src"));
    Editor editor = FileEditorManager.getInstance(project).openTextEditor(
      new OpenFileDescriptor(project, LocalFileSystem.getInstance().findFileByIoFile(app.resolve("main.go").toFile()), text.indexOf("fmt\"")), true);
    GoTestProject.intention(editor, "Add import alias");
    assertEquals("package main\n\nimport fmt \"fmt\"\n\nfunc main() {\n\tfmt.Println(1)\n}\n", editor.getDocument().getText());
  }
}
