// Stand-in for the host: SuspendContextManager, pauses a debugged VM.
package org.jetbrains.debugger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;

public interface SuspendContextManager {
  @NotNull Promise<?> suspend();
}
