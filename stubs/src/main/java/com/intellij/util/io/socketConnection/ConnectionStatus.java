// Stand-in for the host: ConnectionStatus, the state of a socket connection.
package com.intellij.util.io.socketConnection;

public enum ConnectionStatus {
  NOT_CONNECTED, WAITING_FOR_CONNECTION, CONNECTED, DISCONNECTED
}
