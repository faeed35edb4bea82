/*
 * A "new file" action that creates a go.mod in the selected directory without asking for a name.
 * It is offered only when exactly one directory is selected and that directory has no go.mod yet.
 * Creation runs inside a write action and delegates to VgoModuleBuilder.createGoModFile for the
 * directory's module. A missing directory, a missing module or an IOException all end in an empty
 * element array instead of an error.
 */
package com.selradex.vgo.mod.actions;

import com.selradex.i18n.GoBundle;
import com.selradex.util.GoUtil;
import com.selradex.vgo.wizard.VgoModuleBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.ide.actions.CreateFileAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.io.IOException;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoCreateFileAction extends CreateFileAction {
  public VgoCreateFileAction() {
    super(GoBundle.message("action.Vgo.NewVgoFile.text"), GoBundle.message("action.Vgo.NewVgoFile.description"),
          AllIcons.FileTypes.Text);
  }

  @Override
  protected boolean isAvailable(DataContext dataContext) {
    if (!super.isAvailable(dataContext)) return false;
    PsiElement[] elements = LangDataKeys.PSI_ELEMENT_ARRAY.getData(dataContext);
    PsiDirectory directory = findDirectoryFrom(elements);
    // The go.mod check hides the action once the file exists, because creation always targets that
    // fixed name.
    return directory != null && directory.findFile("go.mod") == null;
  }

  @Override
  protected void invokeDialog(@NotNull Project project, @NotNull PsiDirectory directory, @NotNull Consumer<PsiElement[]> elementsConsumer) {
    // The name dialog is skipped: the name is fixed, and the result goes straight to the consumer.
    elementsConsumer.accept(create("go.mod", directory));
  }

  @NotNull
  @Override
  protected PsiElement[] create(@NotNull String newName, PsiDirectory directory) {
    // A null directory returns the shared empty array, so callers always receive a non-null array.
    if (directory == null) return PsiElement.EMPTY_ARRAY;
    // Creating a file changes the virtual file system, so it has to run under the write lock.
    // WriteAction.compute returns the file, or null on failure.
    PsiFile goModFile = WriteAction.compute(() -> createGoModFile(directory));
    PsiElement[] elements = goModFile != null ? new PsiElement[]{goModFile} : PsiElement.EMPTY_ARRAY;
    return elements;
  }

  @Nullable
  private static PsiDirectory findDirectoryFrom(@Nullable PsiElement[] elements) {
    // Selections of several elements, or of a single file, give null, which makes the action
    // unavailable.
    if (elements != null && elements.length == 1 && elements[0] instanceof PsiDirectory) {
      return (PsiDirectory)elements[0];
    }
    return null;
  }

  @Nullable
  private static PsiFile createGoModFile(@NotNull PsiDirectory directory) {
    try {
      return tryToCreateGoModFile(directory);
    }
    catch (IOException e) {
      // An IOException is turned into null, which create reports as an empty array.
      return null;
    }
  }

  @Nullable
  private static PsiFile tryToCreateGoModFile(@NotNull PsiDirectory directory) throws IOException {
    Module module = GoUtil.module(directory);
    // Without an owning module there is nothing to build the file for, so the call returns null
    // before touching disk.
    if (module == null) return null;
    VirtualFile goModFile = VgoModuleBuilder.createGoModFile(module, directory.getVirtualFile(), directory);
    return directory.getManager().findFile(goModFile);
  }
}
