// Stand-in for the host: RemoteConnection, a connection that is opened to a socket address. It is
// not generic, so code holding a raw RemoteVmConnection still sees the promise's types.
package org.jetbrains.debugger.connection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;

import java.net.InetSocketAddress;

public interface RemoteConnection {
  /** Connects to the address; the promise settles when the VM is there or the connection failed. */
  default @NotNull Promise<?> open(@NotNull InetSocketAddress address) {
    return connect(address);
  }

  @NotNull Promise<?> connect(@NotNull InetSocketAddress address);
}
