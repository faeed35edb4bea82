// Stand-in for the host: MessageType, the kind of a message (info, warning, error) with its icon.
package com.intellij.openapi.ui;

import org.jetbrains.annotations.NotNull;

public final class MessageType {
  public static final MessageType WARNING = new MessageType("Warning");

  private final String myName;

  private MessageType(@NotNull String name) {
    myName = name;
  }

  @Override
  public String toString() {
    return myName;
  }
}
