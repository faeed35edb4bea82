// Stand-in for the host: WizardContext, what a new project or module wizard is working on.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WizardContext {
  private final @Nullable Project myProject;
  private final @NotNull Disposable myDisposable;

  /** A null project means a new project is being created. */
  public WizardContext(@Nullable Project project, @NotNull Disposable parentDisposable) {
    myProject = project;
    myDisposable = parentDisposable;
  }

  public @Nullable Project getProject() {
    return myProject;
  }

  public boolean isCreatingNewProject() {
    return myProject == null;
  }

  public @NotNull Disposable getDisposable() {
    return myDisposable;
  }
}
