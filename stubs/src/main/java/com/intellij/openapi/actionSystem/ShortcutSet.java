// Stand-in for the host: ShortcutSet, the shortcuts of an action.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public interface ShortcutSet {
  Shortcut @NotNull [] getShortcuts();
}
