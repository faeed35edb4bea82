// Stand-in for the host: BaseCallStackElement, one frame of a profiled call stack.
package com.intellij.profiler.api;

import com.intellij.openapi.project.Project;
import com.intellij.psi.NavigatablePsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class BaseCallStackElement {
  public abstract @NotNull String fullName();

  public boolean isNavigatable() {
    return false;
  }

  public NavigatablePsiElement @NotNull [] calcNavigatables(@NotNull Project project) {
    return NavigatablePsiElement.EMPTY_NAVIGATABLE_ELEMENT_ARRAY;
  }

  @Override
  public String toString() {
    return fullName();
  }
}
