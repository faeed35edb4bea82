/*
 * Creates the generate-type-from-JSON dialog for a one-file Go project on the event thread and
 * types a JSON object into its focused text component. It then calls the dialog's non-public
 * doValidate by reflection inside a read action. A null result means the OK check passed. The
 * declaration holding the generated type is then compared with a struct whose field names are the
 * JSON keys capitalised, each keeping its key as a json tag.
 */
package com.selradex;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.selradex.intentions.GoGenerateTypeFromJsonDialog;
import com.selradex.psi.GoTypeDeclaration;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** Jobs whose dialogs are filled in as a user fills them on a screen, their OK checks run without one. */
class GoDialogJobsTest {
  @TempDir
  Path myDir;

  @Test
  void generateTypeFromJsonReadsTheJsonTypedIntoTheDialog() throws Exception {
    Project project = GoTestProject.open("app", myDir, myDir, myDir).getProject();
    Editor editor = GoTestProject.openMarked(project, myDir, "a.go", "package main\n\n|\n");
    PsiFile file = GoTestProject.read(() -> PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument()));
    AtomicReference<GoGenerateTypeFromJsonDialog> dialog = new AtomicReference<>();
    // Swing dialogs are built on the event dispatch thread, so construction goes through
    // invokeAndWait and the dialog leaves the lambda through the AtomicReference.
    ApplicationManager.getApplication().invokeAndWait(() -> dialog.set(new GoGenerateTypeFromJsonDialog(project, file)));
    // The JSON is typed into the dialog's editor, the component that has the focus.
    ApplicationManager.getApplication().invokeAndWait(
      () -> ((JTextComponent)dialog.get().getPreferredFocusedComponent()).setText("{\"name\": \"x\", \"age\": 3}"));
    // doValidate is not public, so it is looked up by name and opened with setAccessible before it
    // can be invoked.
    Method validate = GoGenerateTypeFromJsonDialog.class.getDeclaredMethod("doValidate");
    validate.setAccessible(true);
    assertNull(GoTestProject.read(() -> {
      try {
        return validate.invoke(dialog.get());
      }
      catch (ReflectiveOperationException e) {
        // A reflective failure is wrapped and thrown rather than returned, so it fails the test
        // instead of yielding a null that assertNull would pass.
        throw new AssertionError(e);
      }
    }));
    // The generated element is inside the type declaration, so its parent declaration is compared,
    // e.g. "age": 3 becomes Age int with tag json:"age".
    assertEquals("type T struct {\n\tName string `json:\"name\"`\n\tAge int `json:\"age\"`\n}",
                 GoTestProject.read(() -> PsiTreeUtil.getParentOfType(dialog.get().getGeneratedType(), GoTypeDeclaration.class).getText()));
  }
}
