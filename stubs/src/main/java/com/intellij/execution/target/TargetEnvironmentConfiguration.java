// Stand-in for the host: TargetEnvironmentConfiguration, a configured run target (a machine, a container, a WSL distribution) with its language runtimes.
package com.intellij.execution.target;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
public abstract class TargetEnvironmentConfiguration {
  private final String myTypeId;
  private String myDisplayName = "";
  private final ContributedConfigurationsList<LanguageRuntimeConfiguration> myRuntimes = new ContributedConfigurationsList<>();

  protected TargetEnvironmentConfiguration(@NotNull String typeId) {
    myTypeId = typeId;
  }

  public @NotNull String getTypeId() {
    return myTypeId;
  }

  public @NotNull String getDisplayName() {
    return myDisplayName;
  }

  public void setDisplayName(@NotNull String displayName) {
    myDisplayName = displayName;
  }

  public void addLanguageRuntime(@NotNull LanguageRuntimeConfiguration runtime) {
    myRuntimes.addConfig(runtime);
  }

  public @NotNull ContributedConfigurationsList<LanguageRuntimeConfiguration> getRuntimes() {
    return myRuntimes;
  }

  public abstract @NotNull TargetEnvironmentRequest createEnvironmentRequest(@NotNull Project project);
}
