// Stand-in for the host: QueryExecutorBase, a search that feeds its results to a processor (in a read action if asked).
package com.intellij.openapi.application;

import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;

public abstract class QueryExecutorBase<Result, Params> {
  private final boolean myRequireReadAction;

  protected QueryExecutorBase(boolean requireReadAction) {
    myRequireReadAction = requireReadAction;
  }

  /** Runs the query; false when the consumer asked to stop. */
  public final boolean execute(@NotNull Params queryParameters, @NotNull Processor<? super Result> consumer) {
    boolean[] stopped = new boolean[1];
    Processor<Result> wrapper = result -> {
      if (stopped[0]) return false;
      if (!consumer.process(result)) stopped[0] = true;
      return !stopped[0];
    };
    if (myRequireReadAction) {
      ApplicationManager.getApplication().runReadAction(() -> processQuery(queryParameters, wrapper));
    }
    else {
      processQuery(queryParameters, wrapper);
    }
    return !stopped[0];
  }

  public abstract void processQuery(@NotNull Params queryParameters, @NotNull Processor<? super Result> consumer);
}
