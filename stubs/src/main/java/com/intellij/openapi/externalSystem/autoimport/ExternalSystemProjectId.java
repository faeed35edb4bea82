// Stand-in for the host: ExternalSystemProjectId, an external build system's project (system and path).
package com.intellij.openapi.externalSystem.autoimport;

import java.util.Objects;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import org.jetbrains.annotations.NotNull;

public final class ExternalSystemProjectId {
  private final ProjectSystemId mySystemId;
  private final String myExternalProjectPath;

  public ExternalSystemProjectId(@NotNull ProjectSystemId systemId, @NotNull String externalProjectPath) {
    mySystemId = systemId;
    myExternalProjectPath = externalProjectPath;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ExternalSystemProjectId && mySystemId.equals(((ExternalSystemProjectId)o).mySystemId) &&
           myExternalProjectPath.equals(((ExternalSystemProjectId)o).myExternalProjectPath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(mySystemId, myExternalProjectPath);
  }
}
