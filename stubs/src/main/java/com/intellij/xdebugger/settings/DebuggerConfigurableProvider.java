// Stand-in for the host: DebuggerConfigurableProvider, contributes pages to the debugger settings.
package com.intellij.xdebugger.settings;

import com.intellij.openapi.options.Configurable;
import org.jetbrains.annotations.NotNull;
import java.util.Collection;
import java.util.Collections;

public abstract class DebuggerConfigurableProvider {
  public @NotNull Collection<? extends Configurable> getConfigurables(@NotNull DebuggerSettingsCategory category) {
    return Collections.emptyList();
  }
}
