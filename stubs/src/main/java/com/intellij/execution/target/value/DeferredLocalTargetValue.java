// Stand-in for the host: DeferredLocalTargetValue, a value known on the target now and locally once the target is prepared.
package com.intellij.execution.target.value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public class DeferredLocalTargetValue<T> implements TargetValue<T> {
  private final AsyncPromise<T> myLocalPromise = new AsyncPromise<>();
  private final Promise<T> myTargetPromise;

  public DeferredLocalTargetValue(T targetValue) {
    myTargetPromise = Promises.resolvedPromise(targetValue);
  }

  public void resolve(T localValue) {
    myLocalPromise.setResult(localValue);
  }

  /** The local value will never come, for example because the run was cancelled. */
  public void stopProceeding() {
    myLocalPromise.setError("The local value is not resolved: preparation was stopped");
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
