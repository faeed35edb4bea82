// Stand-in for the host: KeymapUtil, the texts of shortcuts.
package com.intellij.openapi.keymap;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import org.jetbrains.annotations.NotNull;

public final class KeymapUtil {
  private KeymapUtil() {
  }

  public static @NotNull String getShortcutText(@NotNull Shortcut shortcut) {
    // A mouse shortcut gives "" in this stub, while the IDE's KeymapUtil writes a text for mouse
    // shortcuts too.
    if (!(shortcut instanceof KeyboardShortcut)) return "";
    KeyboardShortcut keyboardShortcut = (KeyboardShortcut)shortcut;
    String text = getKeystrokeText(keyboardShortcut.getFirstKeyStroke());
    KeyStroke second = keyboardShortcut.getSecondKeyStroke();
    return second == null ? text : text + ", " + getKeystrokeText(second);
  }

  private static @NotNull String getKeystrokeText(@NotNull KeyStroke keyStroke) {
    String modifiers = InputEvent.getModifiersExText(keyStroke.getModifiers());
    String key = KeyEvent.getKeyText(keyStroke.getKeyCode());
    return modifiers.isEmpty() ? key : modifiers + "+" + key;
  }

  /** The text of the action's first keyboard shortcut, or "" when it has none. */
  public static @NotNull String getFirstKeyboardShortcutText(@NotNull AnAction action) {
    for (Shortcut shortcut : action.getShortcutSet().getShortcuts()) {
      if (shortcut instanceof KeyboardShortcut) return getShortcutText(shortcut);
    }
    return "";
  }
}
