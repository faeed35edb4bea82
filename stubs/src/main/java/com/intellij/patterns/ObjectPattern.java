// Stand-in for the host: a pattern that accepts instances of a class that pass all of its conditions.
// Patterns are immutable: each refining call returns a new pattern.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ObjectPattern<T, Self extends ObjectPattern<T, Self>> implements ElementPattern<T> {
  private final Class<T> myAcceptedClass;
  private final List<PatternCondition<? super T>> myConditions;

  protected ObjectPattern(@NotNull Class<T> aClass, @NotNull List<PatternCondition<? super T>> conditions) {
    myAcceptedClass = aClass;
    myConditions = Collections.unmodifiableList(conditions);
  }

  /** A pattern of the same kind and class with the given conditions. */
  protected abstract @NotNull Self withConditions(@NotNull List<PatternCondition<? super T>> conditions);

  protected @NotNull Class<T> getAcceptedClass() {
    return myAcceptedClass;
  }

  @Override
  public boolean accepts(@Nullable Object o) {
    return accepts(o, new ProcessingContext());
  }

  @Override
  public boolean accepts(@Nullable Object o, @NotNull ProcessingContext context) {
    if (!myAcceptedClass.isInstance(o)) return false;
    T t = myAcceptedClass.cast(o);
    for (PatternCondition<? super T> condition : myConditions) {
      if (!accept(condition, t, context)) return false;
    }
    return true;
  }

  private static <E> boolean accept(@NotNull PatternCondition<E> condition, @NotNull Object o, @NotNull ProcessingContext context) {
    @SuppressWarnings("unchecked") E e = (E)o;
    return condition.accepts(e, context);
  }

  public @NotNull Self with(@NotNull PatternCondition<? super T> condition) {
    List<PatternCondition<? super T>> conditions = new ArrayList<>(myConditions);
    conditions.add(condition);
    return withConditions(conditions);
  }

  /** Also requires the object to match at least one of the patterns. */
  public @NotNull Self andOr(@NotNull ElementPattern<?> @NotNull ... patterns) {
    return with(new PatternCondition<T>("andOr") {
      @Override
      public boolean accepts(@NotNull T t, ProcessingContext context) {
        for (ElementPattern<?> pattern : patterns) {
          if (pattern.accepts(t, context)) return true;
        }
        return false;
      }
    });
  }

  @Override
  public String toString() {
    return myAcceptedClass.getSimpleName() + myConditions;
  }

  public static final class Capture<T> extends ObjectPattern<T, Capture<T>> {
    public Capture(@NotNull Class<T> aClass) {
      this(aClass, Collections.emptyList());
    }

    private Capture(@NotNull Class<T> aClass, @NotNull List<PatternCondition<? super T>> conditions) {
      super(aClass, conditions);
    }

    @Override
    protected @NotNull Capture<T> withConditions(@NotNull List<PatternCondition<? super T>> conditions) {
      return new Capture<>(getAcceptedClass(), conditions);
    }
  }
}
