// Stand-in for the host: Vm, a debugged program as the debugger talks to it.
package org.jetbrains.debugger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promises;

public interface Vm {
  /** A VM that has no pause of its own rejects it. */
  default @NotNull SuspendContextManager getSuspendContextManager() {
    return () -> Promises.rejectedPromise("This VM cannot be paused");
  }
}
