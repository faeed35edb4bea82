// Stand-in for the host: Location, the place in the code a run is made from.
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Location<E extends PsiElement> {
  private final E myElement;

  public Location(@NotNull E element) {
    myElement = element;
  }

  public @NotNull E getPsiElement() {
    return myElement;
  }

  public @NotNull Project getProject() {
    return myElement.getProject();
  }

  /** The file (or directory) the element is in. */
  public @Nullable VirtualFile getVirtualFile() {
    if (myElement instanceof PsiDirectory directory) return directory.getVirtualFile();
    PsiFile file = myElement.getContainingFile();
    return file != null ? file.getVirtualFile() : null;
  }
}
