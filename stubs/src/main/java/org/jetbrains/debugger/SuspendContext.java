// Stand-in for the host: SuspendContext, a paused VM's state.
package org.jetbrains.debugger;

import org.jetbrains.annotations.NotNull;

public interface SuspendContext {
  @NotNull Vm getVm();
}
