/*
 * Opens a temporary Go project with stub fmt and strings packages. It then triggers the
 * ExternalJavaDoc action on a function call and on a method call and checks the pkg.go.dev
 * addresses handed to BrowserUtil. The addresses are caught from the log messages of BrowserUtil's
 * logger, through a handler that is attached only while the two actions run.
 */
package com.selradex.documentation;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.selradex.GoTestProject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** External documentation, as the host's ExternalJavaDoc action opens it through the registered documentation provider. */
class GoDocumentationJobsTest {
  @TempDir
  Path myDir;

  @Test
  void externalDocumentationOpensThePageOnPkgGoDev() throws Exception {
    Project project = GoTestProject.openApp(myDir, Map.of(
      "fmt/errors.go", "package fmt\n\nfunc Errorf(format string, a ...any) error {\n\treturn nil\n}\n",
      "strings/builder.go", "package strings\n\ntype Builder struct{}\n\nfunc (b *Builder) WriteString(s string) (int, error) {\n\treturn 0, nil\n}\n"));
    // The text holds two | marks. Each editor strips one of them, so m.go keeps the mark inside
    // WriteString and f.go keeps the mark inside Errorf.
    String text = "package app\n\nimport (\n\t\"fmt\"\n\t\"strings\"\n)\n\nfunc f(b *strings.Builder) error {\n\tb.Write|String(\"x\")\n" +
                  "\treturn fmt.Err|orf(\"no\")\n}\n";
    Editor method = GoTestProject.openMarked(project, myDir.resolve("app"), "m.go", text.replaceFirst("\\|(?=orf)", ""));
    Editor function = GoTestProject.openMarked(project, myDir.resolve("app"), "f.go", text.replaceFirst("\\|(?=String)", ""));
    // Without a browser the stand-in BrowserUtil logs the URL it would open.
    Logger logger = Logger.getLogger("#" + BrowserUtil.class.getName());
    List<String> opened = new ArrayList<>();
    Handler handler = new Handler() {
      @Override public void publish(LogRecord record) { opened.add(record.getMessage()); }
      @Override public void flush() { }
      @Override public void close() { }
    };
    logger.addHandler(handler);
    // The handler is removed in finally, so a failing action cannot leave it attached for later
    // tests.
    try {
      // The function is performed first, so its address comes first in the expected list. A method
      // is addressed as Type.Method after the package path.
      GoTestProject.perform(function, "ExternalJavaDoc");
      GoTestProject.perform(method, "ExternalJavaDoc");
    }
    finally {
      logger.removeHandler(handler);
    }
    assertEquals(List.of("No browser; would open https://pkg.go.dev/fmt#Errorf",
                         "No browser; would open https://pkg.go.dev/strings#Builder.WriteString"), opened);
  }
}
