// Stand-in for the host: ConfigurationFromContext, a run configuration made from a place in the code.
package com.intellij.execution.actions;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class ConfigurationFromContext {
  private final RunConfiguration myConfiguration;
  private final PsiElement mySourceElement;

  public ConfigurationFromContext(@NotNull RunConfiguration configuration, @NotNull PsiElement sourceElement) {
    myConfiguration = configuration;
    mySourceElement = sourceElement;
  }

  public @NotNull RunConfiguration getConfiguration() {
    return myConfiguration;
  }
}
