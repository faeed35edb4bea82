// Stand-in for the host: the place completion items are weighed for; weighers may keep data in it.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;

import org.jetbrains.annotations.NotNull;

public class CompletionLocation extends UserDataHolderBase {
  private final CompletionParameters myParameters;

  public CompletionLocation(@NotNull CompletionParameters parameters) {
    myParameters = parameters;
  }

  public @NotNull CompletionParameters getCompletionParameters() {
    return myParameters;
  }

  public @NotNull Project getProject() {
    return myParameters.getPosition().getProject();
  }
}
