// Stand-in for the host: ShortcutProvider, an object that has a shortcut to show next to it.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.Nullable;

public interface ShortcutProvider {
  @Nullable ShortcutSet getShortcut();
}
