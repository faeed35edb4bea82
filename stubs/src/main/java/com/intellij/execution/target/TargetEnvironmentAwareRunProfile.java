// Stand-in for the host: TargetEnvironmentAwareRunProfile, a run profile that can run on a chosen run target.
package com.intellij.execution.target;

import com.intellij.execution.configurations.RunProfile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TargetEnvironmentAwareRunProfile extends RunProfile {
  boolean canRunOn(@NotNull TargetEnvironmentConfiguration target);

  @Nullable String getDefaultTargetName();

  void setDefaultTargetName(@Nullable String targetName);
}
