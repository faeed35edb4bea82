// Stand-in for the host: ConnectionState, a connection's status with a message about it.
package com.intellij.util.io.socketConnection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConnectionState {
  private final ConnectionStatus myStatus;
  private final String myMessage;

  public ConnectionState(@NotNull ConnectionStatus status) {
    this(status, null);
  }

  public ConnectionState(@NotNull ConnectionStatus status, @Nullable String message) {
    myStatus = status;
    myMessage = message;
  }

  public @NotNull ConnectionStatus getStatus() {
    return myStatus;
  }

  public @NotNull String getMessage() {
    return myMessage != null ? myMessage : myStatus.getStatusText();
  }
}
