// Stand-in for the host: "go to implementation"; orders targets with the project's own code first.
package com.intellij.codeInsight.navigation;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public final class GotoImplementationHandler {
  private GotoImplementationHandler() {
  }

  /** Elements in the project's content before the others (libraries, SDK). */
  public static @NotNull Comparator<PsiElement> projectElementsFirst(@NotNull Project project) {
    ProjectFileIndex index = ProjectFileIndex.getInstance(project);
    return Comparator.comparing((PsiElement element) -> {
      PsiFile file = element.getContainingFile();
      VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
      return virtualFile == null || !index.isInContent(virtualFile);
    });
  }
}
