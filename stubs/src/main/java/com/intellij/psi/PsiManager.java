// Stand-in for the host: the project's entry to PSI: finds the PSI of files and directories.
package com.intellij.psi;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiManagerEx;
import com.intellij.psi.util.PsiModificationTracker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiManager {
  @NotNull
  public static PsiManager getInstance(@NotNull Project project) {
    return PsiManagerEx.getInstanceEx(project);
  }

  @NotNull
  public abstract Project getProject();

  @Nullable
  public abstract PsiFile findFile(@NotNull VirtualFile file);

  @Nullable
  public abstract PsiDirectory findDirectory(@NotNull VirtualFile file);

  public abstract boolean areElementsEquivalent(@Nullable PsiElement element1, @Nullable PsiElement element2);

  public abstract boolean isInProject(@NotNull PsiElement element);

  @NotNull
  public abstract PsiModificationTracker getModificationTracker();

  public abstract void dropPsiCaches();

  public abstract void addPsiTreeChangeListener(@NotNull PsiTreeChangeListener listener, @NotNull Disposable parentDisposable);
}
