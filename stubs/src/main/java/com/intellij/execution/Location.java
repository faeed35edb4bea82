// Stand-in for the host: Location, the place in the code a run is made from.
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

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
}
