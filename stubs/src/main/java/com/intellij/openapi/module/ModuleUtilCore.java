// Stand-in for the host: ModuleUtilCore, finds the module of a file.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModuleUtilCore {
  /** The module of the file that holds the element. */
  public static @Nullable Module findModuleForPsiElement(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    return virtualFile == null ? null : findModuleForFile(virtualFile, element.getProject());
  }

  public static @Nullable Module findModuleForFile(@NotNull VirtualFile file, @NotNull Project project) {
    return ProjectFileIndex.getInstance(project).getModuleForFile(file);
  }
}
