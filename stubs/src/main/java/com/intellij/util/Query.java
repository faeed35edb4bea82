// Stand-in for the host: Query, a lazily run search whose results are fed to a processor.
package com.intellij.util;

import com.intellij.openapi.util.Condition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Query<Result> extends Iterable<Result> {
  /** Feeds every result to the processor; false when the processor stopped the search. */
  boolean forEach(@NotNull Processor<? super Result> consumer);

  default @NotNull Collection<Result> findAll() {
    List<Result> result = new ArrayList<>();
    forEach(e -> {
      result.add(e);
      return true;
    });
    return result;
  }

  default @Nullable Result findFirst() {
    List<Result> result = new ArrayList<>(1);
    forEach(e -> {
      result.add(e);
      return false;
    });
    return result.isEmpty() ? null : result.get(0);
  }

  /** The results that the filter accepts, searched lazily as this query is. */
  default @NotNull Query<Result> filtering(@NotNull Condition<? super Result> filter) {
    return consumer -> forEach(e -> !filter.value(e) || consumer.process(e));
  }

  default Result @NotNull [] toArray(Result @NotNull [] a) {
    return findAll().toArray(a);
  }

  @Override
  default @NotNull Iterator<Result> iterator() {
    return findAll().iterator();
  }
}
