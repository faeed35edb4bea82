/*
 * Offers an empty companion test file for a Go source file, and only while no such file exists
 * beside it. Creating looks for that file in the same directory, makes it if absent and opens it
 * in the editor.
 */
package com.selradex.execution.testing.creator;

import com.selradex.i18n.GoBundle;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nullable;

public class GoFileTestCreator extends GoTestCreator {
  @Override
  public void createTest(Project project, Editor editor, PsiFile file) {
    PsiDirectory directory = file.getContainingDirectory();
    if (directory == null) return;

    // Strips only the last extension, so server.go becomes server_test.go and a.b.go becomes
    // a.b_test.go; isAvailable builds the same name, so the two must change together.
    String testFileName = FileUtil.getNameWithoutExtension(file.getName()) + "_test.go";
    PsiFile testFile = directory.findFile(testFileName);
    // An existing test file is reused rather than created twice; if createFile returns null,
    // nothing is opened.
    if (testFile == null) testFile = GoRefactoringUtil.createFile(directory, testFileName, null, project);
    // The true argument asks the editor manager to focus the opened file.
    if (testFile != null) FileEditorManager.getInstance(project).openFile(testFile.getVirtualFile(), true);
  }

  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    if (!super.isAvailable(project, editor, file)) return false;
    PsiDirectory directory = file.getContainingDirectory();
    if (directory == null) return false;
    PsiFile testFile = directory.findFile(FileUtil.getNameWithoutExtension(file.getName()) + "_test.go");
    return testFile == null;
  }

  @Nullable
  @Override
  public String getPresentableText() {
    return GoBundle.message("go.test.creator.empty.test.file.name");
  }
}
