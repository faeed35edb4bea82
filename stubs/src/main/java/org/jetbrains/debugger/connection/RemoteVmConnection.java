// Stand-in for the host: RemoteVmConnection, a connection to a VM over a socket, made with a netty bootstrap; it waits for the VM to listen.
package org.jetbrains.debugger.connection;

import com.intellij.util.io.socketConnection.ConnectionStatus;
import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.Vm;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public abstract class RemoteVmConnection<VmT extends Vm> extends VmConnection<VmT> implements RemoteConnection {
  private static final long CONNECT_TIMEOUT_MS = 30_000;
  private static final long RETRY_DELAY_MS = 100;
  private volatile Channel myChannel;

  public abstract @NotNull Bootstrap createBootstrap(@NotNull InetSocketAddress address, @NotNull AsyncPromise<VmT> vmResult);

  protected @NotNull String connectedAddressToPresentation(@NotNull InetSocketAddress address, @NotNull Vm vm) {
    return address.toString();
  }

  @Override
  public @NotNull Promise<VmT> connect(@NotNull InetSocketAddress address) {
    setState(ConnectionStatus.WAITING_FOR_CONNECTION, "Connecting to " + address);
    AsyncPromise<VmT> vmResult = new AsyncPromise<>();
    tryConnect(address, vmResult, System.currentTimeMillis() + CONNECT_TIMEOUT_MS);
    vmResult.onSuccess(vm -> {
      setVm(vm);
      setState(ConnectionStatus.CONNECTED, "Connected to " + connectedAddressToPresentation(address, vm));
    });
    vmResult.onError(error -> setState(ConnectionStatus.DISCONNECTED, error.getMessage()));
    return vmResult;
  }

  /** Connects; while nothing listens at the address yet (the debugger is still starting) it tries again until the time is up or the connection is closed. */
  private void tryConnect(@NotNull InetSocketAddress address, @NotNull AsyncPromise<VmT> vmResult, long deadline) {
    ChannelFuture future = createBootstrap(address, vmResult).connect(address);
    future.addListener(f -> {
      if (f.isSuccess()) {
        myChannel = future.channel();
        myChannel.closeFuture().addListener(c -> {
          if (getState().getStatus() == ConnectionStatus.CONNECTED) setState(ConnectionStatus.DISCONNECTED, null);
        });
      }
      else if (f.cause() instanceof ConnectException && System.currentTimeMillis() < deadline &&
               getState().getStatus() == ConnectionStatus.WAITING_FOR_CONNECTION) {
        CompletableFuture.delayedExecutor(RETRY_DELAY_MS, TimeUnit.MILLISECONDS).execute(() -> tryConnect(address, vmResult, deadline));
      }
      else {
        vmResult.setError(f.cause() != null ? f.cause() : new IllegalStateException("Cannot connect to " + address));
      }
    });
  }

  @Override
  public @NotNull Promise<?> detachAndClose() {
    Channel channel = myChannel;
    if (channel != null) channel.close();
    return super.detachAndClose();
  }
}
