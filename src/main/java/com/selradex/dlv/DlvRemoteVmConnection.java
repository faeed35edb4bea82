/*
 * Supplies the Netty client bootstrap for a remote VM connection and turns the first active
 * channel into a DlvVm. createBootstrap installs a handler whose channelActive completes the
 * promise with a DlvVm built from the debug event listener, the live channel and the disconnect
 * option held since construction, while exceptionCaught rejects the promise and closes the
 * channel.
 */
package com.selradex.dlv;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;

import java.net.InetSocketAddress;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.debugger.Vm;
import org.jetbrains.debugger.connection.RemoteVmConnection;
import org.jetbrains.ide.BuiltInServerManager;

public class DlvRemoteVmConnection extends RemoteVmConnection<DlvVm> {
  private final Bootstrap myBootstrap;
  private final DlvDisconnectOption myDisconnectOption;

  public DlvRemoteVmConnection(@NotNull DlvDisconnectOption disconnectOption) {
    this(disconnectOption, null);
  }

  public DlvRemoteVmConnection(@NotNull DlvDisconnectOption disconnectOption, @Nullable Bootstrap bootstrap) {
    myDisconnectOption = disconnectOption;
    myBootstrap = bootstrap;
  }

  @Override
  @NotNull
  public Bootstrap createBootstrap(@NotNull InetSocketAddress address, @NotNull final AsyncPromise<DlvVm> vmResult) {
    // A bootstrap given to the constructor is reused; otherwise a client bootstrap comes from the
    // built-in server manager. The handler call below replaces any handler already set on it.
    Bootstrap bootstrap = myBootstrap != null ? myBootstrap : BuiltInServerManager.getInstance().createClientBootstrap();
    bootstrap.handler(new ChannelInitializer() {
      @Override
      protected void initChannel(@NotNull Channel channel) {
        channel.pipeline().addLast(new ChannelInboundHandlerAdapter() {
          @Override
          public void channelActive(@NotNull ChannelHandlerContext ctx) {
            // The VM is built only once the connection is active, so it always wraps an open
            // channel.
            vmResult.setResult(new DlvVm(getDebugEventListener(), ctx.channel(), myDisconnectOption));
          }

          @Override
          public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            vmResult.setError(cause);
            ctx.close();
          }
        });
      }
    });
    return bootstrap;
  }

  @NotNull
  @Override
  protected String connectedAddressToPresentation(@NotNull InetSocketAddress address, @NotNull Vm vm) {
    // Only the socket address is shown; the vm argument is not used.
    return address.toString();
  }
}
