// Stand-in for the host: DebugEventListener, told of what happens in a debugged VM.
package org.jetbrains.debugger;

import org.jetbrains.annotations.NotNull;

public interface DebugEventListener {
  default void suspended(@NotNull Vm vm) {
  }

  default void resumed(@NotNull Vm vm) {
  }
}
