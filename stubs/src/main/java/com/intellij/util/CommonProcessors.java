// Stand-in for the host: CommonProcessors, ready-made processors that collect or find.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommonProcessors {
  private CommonProcessors() {
  }

  /** Adds every element it is given to a collection and never stops. */
  public static class CollectProcessor<T> implements Processor<T> {
    private final Collection<T> myCollection;

    public CollectProcessor() {
      this(new ArrayList<>());
    }

    public CollectProcessor(@NotNull Collection<T> collection) {
      myCollection = collection;
    }

    @Override
    public boolean process(T t) {
      if (accept(t)) myCollection.add(t);
      return true;
    }

    protected boolean accept(T t) {
      return true;
    }

    public @NotNull Collection<T> getResults() {
      return myCollection;
    }
  }

  /** Collects each element once, in the order first seen. */
  public static class CollectUniquesProcessor<T> extends CollectProcessor<T> {
    public CollectUniquesProcessor() {
      super(new LinkedHashSet<>());
    }
  }

  /** Stops at the first element that {@link #accept} takes and keeps it. */
  public abstract static class FindProcessor<T> implements Processor<T> {
    private T myValue;
    private boolean myFound;

    @Override
    public boolean process(T t) {
      if (accept(t)) {
        myValue = t;
        myFound = true;
        return false;
      }
      return true;
    }

    protected abstract boolean accept(T t);

    public boolean isFound() {
      return myFound;
    }

    public @Nullable T getFoundValue() {
      return myValue;
    }
  }

  /** Stops at the very first element. */
  public static class FindFirstProcessor<T> extends FindProcessor<T> {
    @Override
    protected boolean accept(T t) {
      return true;
    }
  }
}
