// Stand-in for the host: the base of searchers; runs a query and tells whether the consumer stopped it.
package com.intellij.openapi.application;

import com.intellij.util.Processor;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

public abstract class QueryExecutorBase<Result, Params> {
  private final boolean myRequireReadAction;

  protected QueryExecutorBase(boolean requireReadAction) {
    myRequireReadAction = requireReadAction;
  }

  protected QueryExecutorBase() {
    this(false);
  }

  /** Feeds the results to {@code consumer}; false when the consumer asked to stop. */
  public final boolean execute(@NotNull Params queryParameters, @NotNull Processor<? super Result> consumer) {
    AtomicBoolean stopped = new AtomicBoolean();
    Processor<Result> wrapper = result -> {
      if (stopped.get()) return false;
      if (!consumer.process(result)) {
        stopped.set(true);
        return false;
      }
      return true;
    };
    if (myRequireReadAction) {
      ReadAction.run(() -> processQuery(queryParameters, wrapper));
    }
    else {
      processQuery(queryParameters, wrapper);
    }
    return !stopped.get();
  }

  public abstract void processQuery(@NotNull Params queryParameters, @NotNull Processor<? super Result> consumer);
}
