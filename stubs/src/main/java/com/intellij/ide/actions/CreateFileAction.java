// Stand-in for the host: CreateFileAction, "New File" in a selected directory.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.function.Consumer;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateFileAction extends AnAction {
  public CreateFileAction(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
    super(text, description, icon);
  }

  /** Available where there is a project and one directory is selected. */
  protected boolean isAvailable(DataContext dataContext) {
    return CommonDataKeys.PROJECT.getData(dataContext) != null && selectedDirectory(dataContext) != null;
  }

  /** Asks for the name and passes what was created; without a screen there is nobody to ask. */
  protected void invokeDialog(@NotNull Project project, @NotNull PsiDirectory directory, @NotNull Consumer<PsiElement[]> elementsConsumer) {
  }

  /** Creates an empty file of that name in the directory. */
  protected PsiElement @NotNull [] create(@NotNull String newName, PsiDirectory directory) throws Exception {
    if (directory == null) return PsiElement.EMPTY_ARRAY;
    // The whole name goes to createChildData, so a name with slashes makes no folders, whereas
    // IntelliJ's action first creates the missing directories of a path like a/b.txt.
    VirtualFile file = WriteAction.compute(() -> directory.getVirtualFile().createChildData(this, newName));
    PsiFile psiFile = PsiManager.getInstance(directory.getProject()).findFile(file);
    return psiFile != null ? new PsiElement[]{psiFile} : PsiElement.EMPTY_ARRAY;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(isAvailable(e.getDataContext()));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    PsiDirectory directory = selectedDirectory(e.getDataContext());
    if (project == null || directory == null) return;
    invokeDialog(project, directory, elements -> {
    });
  }

  private static @Nullable PsiDirectory selectedDirectory(@NotNull DataContext dataContext) {
    PsiElement[] elements = LangDataKeys.PSI_ELEMENT_ARRAY.getData(dataContext);
    return elements != null && elements.length == 1 && elements[0] instanceof PsiDirectory ? (PsiDirectory)elements[0] : null;
  }
}
