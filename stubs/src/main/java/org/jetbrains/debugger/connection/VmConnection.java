// Stand-in for the host: VmConnection, the connection of the debugger to a VM, with its state.
package org.jetbrains.debugger.connection;

import com.intellij.util.io.socketConnection.ConnectionState;
import com.intellij.util.io.socketConnection.ConnectionStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;
import org.jetbrains.debugger.DebugEventListener;
import org.jetbrains.debugger.Vm;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public abstract class VmConnection<T extends Vm> {
  private volatile ConnectionState myState = new ConnectionState(ConnectionStatus.NOT_CONNECTED);
  private volatile T myVm;
  private final List<Function<? super ConnectionState, ?>> myStateListeners = new CopyOnWriteArrayList<>();
  /**
   * This stub ignores every event, unlike the host's VmConnection, which passes each event on to
   * the debug listeners added to it.
   */
  private final DebugEventListener myDebugEventListener = new DebugEventListener() {
  };

  public @Nullable T getVm() {
    return myVm;
  }

  protected void setVm(@Nullable T vm) {
    myVm = vm;
  }

  public @NotNull ConnectionState getState() {
    return myState;
  }

  public void setState(@NotNull ConnectionStatus status, @Nullable String message) {
    ConnectionState state = new ConnectionState(status, message);
    myState = state;
    for (Function<? super ConnectionState, ?> listener : myStateListeners) {
      listener.apply(state);
    }
  }

  public void stateChanged(@NotNull Function<? super ConnectionState, ?> listener) {
    myStateListeners.add(listener);
  }

  public @NotNull DebugEventListener getDebugEventListener() {
    return myDebugEventListener;
  }

  /** Closes the connection; the VM is forgotten. */
  public @NotNull Promise<?> detachAndClose() {
    myVm = null;
    if (myState.getStatus() != ConnectionStatus.DISCONNECTED) setState(ConnectionStatus.DISCONNECTED, null);
    return Promises.resolvedPromise();
  }
}
