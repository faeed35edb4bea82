// Stand-in for the host: AbstractQuery, a Query whose subclasses supply processResults.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractQuery<Result> implements Query<Result> {
  protected abstract boolean processResults(@NotNull Processor<? super Result> consumer);

  @Override
  public final boolean forEach(@NotNull Processor<? super Result> consumer) {
    return processResults(consumer);
  }
}
