// Stand-in for the host: TargetValue, a value known both on the local machine and on the run target, each perhaps only later.
package com.intellij.execution.target.value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;
import com.intellij.util.Function;

public interface TargetValue<T> {
  @NotNull Promise<T> getLocalValue();

  @NotNull Promise<T> getTargetValue();

  static <T> @NotNull TargetValue<T> fixed(T value) {
    return create(value, Promises.resolvedPromise(value));
  }

  static <T> @NotNull TargetValue<T> create(T localValue, @NotNull Promise<T> targetValue) {
    Promise<T> local = Promises.resolvedPromise(localValue);
    return new TargetValue<>() {
      @Override
      public @NotNull Promise<T> getLocalValue() {
        return local;
      }

      @Override
      public @NotNull Promise<T> getTargetValue() {
        return targetValue;
      }
    };
  }

  static <S, T> @NotNull TargetValue<T> map(@NotNull TargetValue<S> value, @NotNull Function<? super S, ? extends T> mapper) {
    return new TargetValue<>() {
      @Override
      public @NotNull Promise<T> getLocalValue() {
        return value.getLocalValue().then(mapper::fun);
      }

      @Override
      public @NotNull Promise<T> getTargetValue() {
        return value.getTargetValue().then(mapper::fun);
      }
    };
  }
}
