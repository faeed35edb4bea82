// Stand-in for the host: TargetEnvironmentRequest, what a run asks of the machine it runs on, before that machine is prepared.
package com.intellij.execution.target;

import com.intellij.execution.ExecutionException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

public interface TargetEnvironmentRequest {
  @NotNull TargetPlatform getTargetPlatform();

  @Nullable TargetEnvironmentConfiguration getConfiguration();

  /** Where the project lives on the target; empty when that is not set. */
  default @NotNull String getProjectPathOnTarget() {
    return "";
  }

  /** Local directories to be made available on the target; callers add to it. */
  @NotNull Set<TargetEnvironment.UploadRoot> getUploadVolumes();

  /** Target directories whose files are brought back; callers add to it. */
  @NotNull Set<TargetEnvironment.DownloadRoot> getDownloadVolumes();

  /** Target ports to be reached from here; callers add to it. */
  @NotNull Set<TargetEnvironment.TargetPortBinding> getTargetPortBindings();

  @NotNull TargetEnvironment prepareEnvironment(@NotNull TargetProgressIndicator progressIndicator) throws ExecutionException;
}
