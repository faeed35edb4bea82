// Stand-in for the host: WslTargetEnvironmentConfiguration, a WSL distribution used as a run target.
package com.intellij.execution.wsl.target;

import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WslTargetEnvironmentConfiguration extends TargetEnvironmentConfiguration {
  /**
   * Set once in the constructor and may be null; the IntelliJ configuration lets the distribution
   * be changed afterwards.
   */
  private final WSLDistribution myDistribution;

  public WslTargetEnvironmentConfiguration(@Nullable WSLDistribution distribution) {
    super("wsl");
    myDistribution = distribution;
    if (distribution != null) setDisplayName(distribution.getMsId());
  }

  public @Nullable WSLDistribution getDistribution() {
    return myDistribution;
  }

  @Override
  public @NotNull TargetEnvironmentRequest createEnvironmentRequest(@NotNull Project project) {
    return new WslTargetEnvironmentRequest(this);
  }
}
