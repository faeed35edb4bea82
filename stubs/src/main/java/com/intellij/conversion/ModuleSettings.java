// Stand-in for the host: ModuleSettings, the settings file of a module being converted.
package com.intellij.conversion;

import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ModuleSettings extends ComponentManagerSettings {
  @Nullable String getModuleType();

  void setModuleType(@NotNull String moduleType);

  @NotNull List<Element> getOrderEntries();
}
