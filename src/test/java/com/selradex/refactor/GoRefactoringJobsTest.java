package com.selradex.refactor;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.project.Project;
import com.intellij.refactoring.actions.BaseRefactoringAction;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.selradex.GoTestProject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** The refactoring actions of the host's ActionManager on Go code: Refactor This, Inline, Extract Method. */
class GoRefactoringJobsTest {
  @TempDir
  static Path ourDir;
  private static Project ourProject;
  private static Path ourApp;

  @BeforeAll
  static void setUp() throws Exception {
    ourApp = ourDir.resolve("app");
    ourProject = GoTestProject.openApp(ourDir, Map.of("fmt/print.go", "package fmt\n\nfunc Println(a ...any) {}\n"));
  }

  @Test
  void extractMethodRefusesASelectionThatCutsAStatement() throws Exception {
    String text = "package app\n\nimport \"fmt\"\n\nfunc check(err error) {\n\tif err != nil {\n\t\tfmt.Println(err)\n\t}\n}\n";
    Editor editor = GoTestProject.openMarked(ourProject, ourApp, "check.go", text);
    int start = text.indexOf("err != nil");
    editor.getSelectionModel().setSelection(start, text.indexOf("fmt.Println(err)") + "fmt.Println(err)".length());
    assertEquals("Selected block should represent a set of statements or an expression",
                 assertThrows(CommonRefactoringUtil.RefactoringErrorHintException.class,
                              () -> GoTestProject.perform(editor, "ExtractMethod")).getMessage());
    assertEquals(text, editor.getDocument().getText());
  }

  @Test
  void refactorThisListsTheRefactoringsByNameAndInlineInlines() throws Exception {
    Editor editor = GoTestProject.openMarked(ourProject, ourApp, "inline.go", "package app\n\nfunc f() int {\n\tx := 1 + 2\n\treturn |x * 3\n}\n");
    // what Refactor This offers at the caret: the registered refactoring actions enabled there, by their text
    List<String> offered = new ArrayList<>();
    ActionManager manager = ActionManager.getInstance();
    read(() -> {
      for (String id : manager.getActionIdList("")) {
        if (!(manager.getAction(id) instanceof BaseRefactoringAction action)) continue;
        AnActionEvent event = AnActionEvent.createFromDataContext("test", null, EditorUtil.getEditorDataContext(editor));
        action.update(event);
        if (event.getPresentation().isEnabled()) offered.add(action.getTemplatePresentation().getText());
      }
      return null;
    });
    assertEquals(List.of("Change Signature...", "Extract Interface...", "Extract Method...", "Inline...", "Introduce Constant...",
                         "Introduce Variable...", "Move...", "Rename..."), offered.stream().sorted().toList());
    assertEquals("package app\n\nfunc f() int {\n\treturn (1 + 2) * 3\n}\n", GoTestProject.perform(editor, "Inline"));
  }
}
