// Stand-in for the host: TestConsoleProperties, the settings of a test run's console; disposed with it.
package com.intellij.execution.testframework;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public abstract class TestConsoleProperties implements Disposable {
  private final Project myProject;

  protected TestConsoleProperties(@NotNull Project project) {
    myProject = project;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public void dispose() {
  }
}
