// Stand-in for the host: ComponentManagerSettings, the XML settings file of a project or module being converted.
package com.intellij.conversion;

import java.nio.file.Path;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public interface ComponentManagerSettings {
  @NotNull Element getRootElement();

  @NotNull Path getPath();
}
