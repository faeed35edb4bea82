// Stand-in for the host: ProjectConverter, converts the settings of an old project.
package com.intellij.conversion;

import org.jetbrains.annotations.Nullable;

public abstract class ProjectConverter {
  public boolean isConversionNeeded() {
    return false;
  }

  public @Nullable ConversionProcessor<ComponentManagerSettings> createProjectFileConverter() {
    return null;
  }

  public @Nullable ConversionProcessor<ModuleSettings> createModuleFileConverter() {
    return null;
  }

  public void processingFinished() throws CannotConvertException {
  }
}
