// Stand-in for the host: BuiltInServerManager, the IDE's netty event loop, shared by its client connections.
package org.jetbrains.ide;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import org.jetbrains.annotations.NotNull;

public final class BuiltInServerManager {
  private static final BuiltInServerManager INSTANCE = new BuiltInServerManager();
  private volatile EventLoopGroup myEventLoopGroup;

  public static @NotNull BuiltInServerManager getInstance() {
    return INSTANCE;
  }

  /** A bootstrap for a client socket on the shared event loop; the caller adds the handler. */
  public @NotNull Bootstrap createClientBootstrap() {
    EventLoopGroup group = myEventLoopGroup;
    if (group == null) {
      synchronized (this) {
        if (myEventLoopGroup == null) myEventLoopGroup = new NioEventLoopGroup(1, r -> {
          Thread thread = new Thread(r, "built-in client event loop");
          thread.setDaemon(true);
          return thread;
        });
        group = myEventLoopGroup;
      }
    }
    return new Bootstrap().group(group).channel(NioSocketChannel.class).option(ChannelOption.TCP_NODELAY, true);
  }
}
