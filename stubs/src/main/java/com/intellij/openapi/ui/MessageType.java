// Stand-in for the host: MessageType, the kind of a message (info, warning, error) with its icon.
package com.intellij.openapi.ui;

import javax.swing.Icon;
import javax.swing.UIManager;

import org.jetbrains.annotations.Nullable;

public final class MessageType {
  public static final MessageType WARNING = new MessageType(UIManager.getIcon("OptionPane.warningIcon"));

  private final Icon myDefaultIcon;

  private MessageType(@Nullable Icon defaultIcon) {
    myDefaultIcon = defaultIcon;
  }

  public @Nullable Icon getDefaultIcon() {
    return myDefaultIcon;
  }
}
