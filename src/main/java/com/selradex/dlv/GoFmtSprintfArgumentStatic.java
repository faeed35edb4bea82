/*
 * Supplies a fixed Value as a format argument, ignoring the Dlv value and receiver.
 */
package com.selradex.dlv;

import com.selradex.dlv.protocol.DlvApi;
import com.selradex.util.Value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

class GoFmtSprintfArgumentStatic implements GoFmtSprintfArgument {
  private final Value myValue;

  GoFmtSprintfArgumentStatic(@NotNull Value value) {
    myValue = value;
  }

  @Override
  @NotNull
  public Promise<Value> getValue(@NotNull DlvXValue dlvXValue, DlvApi.@NotNull Variable receiver) {
    // Already resolved, so callers chaining on it proceed without waiting on the debugger.
    return Promises.resolvedPromise(myValue);
  }
}
