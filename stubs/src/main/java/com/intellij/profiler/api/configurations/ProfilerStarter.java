// Stand-in for the host: ProfilerStarter, says where a profiler can run.
package com.intellij.profiler.api.configurations;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface ProfilerStarter {
  boolean isApplicable(@NotNull Project project);

  boolean canRun(@NotNull RunProfile profile);
}
