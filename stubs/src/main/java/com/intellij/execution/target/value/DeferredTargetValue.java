// Stand-in for the host: DeferredTargetValue, a value known locally now and on the target once the target is prepared.
package com.intellij.execution.target.value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public class DeferredTargetValue<T> implements TargetValue<T> {
  private final Promise<T> myLocalPromise;
  private final AsyncPromise<T> myTargetPromise = new AsyncPromise<>();

  public DeferredTargetValue(T localValue) {
    myLocalPromise = Promises.resolvedPromise(localValue);
  }

  public void resolve(T valueOnTarget) {
    myTargetPromise.setResult(valueOnTarget);
  }

  public void resolveFailure(@NotNull Throwable t) {
    myTargetPromise.setError(t);
  }

  /** The target value will never come, for example because the run was cancelled. */
  public void stopProceeding() {
    myTargetPromise.setError("The target value is not resolved: preparation was stopped");
  }

  @Override
  public @NotNull Promise<T> getLocalValue() {
    return myLocalPromise;
  }

  @Override
  public @NotNull Promise<T> getTargetValue() {
    return myTargetPromise;
  }
}
