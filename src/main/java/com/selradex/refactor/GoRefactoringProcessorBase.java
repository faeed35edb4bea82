/*
 * Base class for refactoring processors driven by a GoDeclarationInfoModel. The model supplies the
 * target directory, file name, package, conflicts and the declarations whose visibility must
 * change. The class shows conflicts before the refactoring runs and finds or creates the target
 * directory and .go file. It also flips the exported state of declarations and then renames their
 * usages to match. Subclasses supply the logger used for warnings.
 */
package com.selradex.refactor;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoNamedElement;
import com.selradex.refactor.ui.GoDeclarationInfoModel;
import com.selradex.refactor.ui.GoRenameUsageInfo;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.rename.RenameUtil;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewUtil;

import java.io.IOException;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoRefactoringProcessorBase<Model extends GoDeclarationInfoModel> extends BaseRefactoringProcessor {
  protected final Model myModel;
  protected final boolean myOpenInEditor;

  public GoRefactoringProcessorBase(@NotNull Project project, @NotNull Model model, boolean openInEditor) {
    super(project);
    myModel = model;
    myOpenInEditor = openInEditor;
  }

  @Override
  protected boolean preprocessUsages(@NotNull Ref<UsageInfo[]> refUsages) {
    return showConflicts(myModel.getConflicts(), refUsages.get());
  }

  @Override
  protected boolean isPreviewUsages(UsageInfo @NotNull [] usages) {
    // A preview is forced whenever the base class asks for one or non-regular usages are reported.
    return super.isPreviewUsages(usages) || UsageViewUtil.reportNonRegularUsages(usages, myProject);
  }

  /**
   * Returns null after showing an error hint when the directory cannot be found or created, or
   * when no Go file can be obtained.
   */
  @Nullable
  protected GoFile prepareFile() {
    PsiDirectory directory = findOrCreateDirectory();
    if (directory == null) {
      showErrorHint(GoBundle.message("go.refactoring.failed.to.create.directory.error.message", myModel.getDirectoryPath()));
      return null;
    }

    String fileName = myModel.getFileName() + ".go";
    PsiFile file = directory.findFile(fileName);
    String packageName = myModel.getPackageName();
    // An existing GoFile is reused and a missing file is created with the model's package name. A
    // file that exists but is not a GoFile gives null, which leads to the error below.
    GoFile targetFile = file instanceof GoFile 
              ? (GoFile)file 
              : file == null ? GoRefactoringUtil.createFile(directory, myModel.getFileName() + ".go",
                                                            packageName, myProject)
                             : null;
    if (targetFile == null) {
      showErrorHint(GoBundle.message("go.refactoring.failed.to.create.file.for.package.error.message", fileName, packageName));
      return null;
    }
    return targetFile;
  }

  @Nullable
  private PsiDirectory findOrCreateDirectory() {
    String directoryPath = myModel.getDirectoryPath();
    // The directory is looked up on the file system named by the model's protocol, and is created
    // only when that lookup fails.
    VirtualFile virtualFile = VirtualFileManager.getInstance().getFileSystem(myModel.getProtocol()).findFileByPath(directoryPath);

    if (virtualFile == null) {
      virtualFile = mkdirs();
    }
    return virtualFile != null ? PsiManager.getInstance(myProject).findDirectory(virtualFile) : null;
  }

  @Nullable
  private VirtualFile mkdirs() {
    String directoryPath = myModel.getDirectoryPath();
    // The path is split at its first slash. For /home/u/pkg this gives root / and relative path
    // home/u/pkg, which is created under that root. A path without any slash cannot be created, so
    // null is returned.
    int rootDirEnd = directoryPath.indexOf('/');
    if (rootDirEnd >= 0) {
      String rootDirPath = directoryPath.substring(0, rootDirEnd + 1);
      VirtualFile rootDirFile = VirtualFileManager.getInstance().getFileSystem(myModel.getProtocol()).findFileByPath(rootDirPath);
      if (rootDirFile != null) {
        try {
          return VfsUtil.createDirectoryIfMissing(rootDirFile, directoryPath.substring(rootDirEnd + 1));
        }
        catch (IOException e) {
          // An IO failure is only logged, and the null result makes the caller show its own error
          // hint.
          getLog().warn("Failed to find or create the directory", e);
        }
      }
    }
    return null;
  }

  protected abstract @NotNull Logger getLog();

  /**
   * The message is logged as well as shown, with the refactoring's command name as the hint title.
   */
  private void showErrorHint(@NotNull @Nls String message) {
    getLog().warn(message);
    CommonRefactoringUtil.showErrorHint(myProject, null, message, getCommandName(), null);
  }

  /**
   * Declarations are renamed first so that each GoRenameUsageInfo can read the new name from its
   * declaration. Reversing the two loops would rename usages to the old names.
   */
  protected void changeDeclarationsVisibility(UsageInfo @NotNull [] usages) {
    for (GoNamedElement declaration : myModel.getDeclarationsToChangeVisibility()) {
      String name = declaration.getName();
      if (name != null) {
        // The case of the first letter is flipped, so foo becomes Foo and Foo becomes foo, which
        // switches the declaration between exported and unexported in Go.
        String newName = declaration.isPublic() ? StringUtil.decapitalize(name) : StringUtil.capitalize(name);
        declaration.setName(newName);
      }
    }
    for (UsageInfo usage : usages) {
      if (usage instanceof GoRenameUsageInfo) {
        String newName = ((GoRenameUsageInfo)usage).getDeclaration().getName();
        if (newName != null) {
          RenameUtil.rename(usage, newName);
        }
      }
    }
  }
}
