// Stand-in for the host: JBIterable, a lazy chainable iterable (filter, map, append, take...).
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JBIterable<E> implements Iterable<E> {
  protected JBIterable() {
  }

  private static <E> @NotNull JBIterable<E> of(@NotNull Supplier<? extends Iterator<? extends E>> supplier) {
    return new JBIterable<E>() {
      @SuppressWarnings("unchecked")
      @Override
      public @NotNull Iterator<E> iterator() {
        return (Iterator<E>)supplier.get();
      }
    };
  }

  @SuppressWarnings("unchecked")
  public static <E> @NotNull JBIterable<E> from(@Nullable Iterable<? extends E> iterable) {
    if (iterable == null) return empty();
    if (iterable instanceof JBIterable) return (JBIterable<E>)iterable;
    return of(iterable::iterator);
  }

  @SafeVarargs
  public static <E> @NotNull JBIterable<E> of(E @Nullable ... elements) {
    return elements == null ? empty() : from(Arrays.asList(elements));
  }

  public static <E> @NotNull JBIterable<E> empty() {
    return of(Collections::emptyIterator);
  }

  public static <E> @NotNull JBIterable<E> generate(@Nullable E first, @NotNull Function<? super E, ? extends E> next) {
    return of(() -> new Iterator<E>() {
      E current = first;

      @Override
      public boolean hasNext() {
        return current != null;
      }

      @Override
      public E next() {
        if (current == null) throw new NoSuchElementException();
        E result = current;
        current = next.fun(current);
        return result;
      }
    });
  }

  // ---- transformations (lazy)

  public final @NotNull JBIterable<E> filter(@NotNull Condition<? super E> condition) {
    JBIterable<E> self = this;
    return of(() -> new LookAheadIterator<E>() {
      final Iterator<E> it = self.iterator();

      @Override
      protected boolean advance() {
        while (it.hasNext()) {
          E e = it.next();
          if (condition.value(e)) {
            setNext(e);
            return true;
          }
        }
        return false;
      }
    });
  }

  @SuppressWarnings("unchecked")
  public final <T> @NotNull JBIterable<T> filter(@NotNull Class<T> type) {
    return (JBIterable<T>)filter(type::isInstance);
  }

  public final <T> @NotNull JBIterable<T> map(@NotNull Function<? super E, ? extends T> function) {
    JBIterable<E> self = this;
    return of(() -> {
      Iterator<E> it = self.iterator();
      return new Iterator<T>() {
        @Override
        public boolean hasNext() {
          return it.hasNext();
        }

        @Override
        public T next() {
          return function.fun(it.next());
        }
      };
    });
  }

  public final <T> @NotNull JBIterable<T> transform(@NotNull Function<? super E, ? extends T> function) {
    return map(function);
  }

  public final <T> @NotNull JBIterable<T> filterMap(@NotNull Function<? super E, ? extends T> function) {
    return this.<T>map(function).filter(o -> o != null);
  }

  public final <T> @NotNull JBIterable<T> flatMap(@NotNull Function<? super E, ? extends Iterable<? extends T>> function) {
    JBIterable<E> self = this;
    return of(() -> new LookAheadIterator<T>() {
      final Iterator<E> outer = self.iterator();
      Iterator<? extends T> inner = Collections.emptyIterator();

      @Override
      protected boolean advance() {
        while (!inner.hasNext()) {
          if (!outer.hasNext()) return false;
          Iterable<? extends T> next = function.fun(outer.next());
          inner = next == null ? Collections.emptyIterator() : next.iterator();
        }
        setNext(inner.next());
        return true;
      }
    });
  }

  public final @NotNull JBIterable<E> append(@Nullable Iterable<? extends E> other) {
    if (other == null) return this;
    JBIterable<E> self = this;
    return of(() -> new LookAheadIterator<E>() {
      Iterator<? extends E> it = self.iterator();
      boolean second;

      @Override
      protected boolean advance() {
        while (!it.hasNext()) {
          if (second) return false;
          second = true;
          it = other.iterator();
        }
        setNext(it.next());
        return true;
      }
    });
  }

  public final @NotNull JBIterable<E> append(@Nullable E element) {
    return element == null ? this : append(Collections.singletonList(element));
  }

  public final @NotNull JBIterable<E> append(E @NotNull [] elements) {
    return append(Arrays.asList(elements));
  }

  public final @NotNull JBIterable<E> take(int count) {
    JBIterable<E> self = this;
    return of(() -> new LookAheadIterator<E>() {
      final Iterator<E> it = self.iterator();
      int taken;

      @Override
      protected boolean advance() {
        if (taken >= count || !it.hasNext()) return false;
        taken++;
        setNext(it.next());
        return true;
      }
    });
  }

  public final @NotNull JBIterable<E> skip(int count) {
    JBIterable<E> self = this;
    return of(() -> {
      Iterator<E> it = self.iterator();
      for (int i = 0; i < count && it.hasNext(); i++) it.next();
      return it;
    });
  }

  public final @NotNull JBIterable<E> takeWhile(@NotNull Condition<? super E> condition) {
    JBIterable<E> self = this;
    return of(() -> new LookAheadIterator<E>() {
      final Iterator<E> it = self.iterator();
      boolean stopped;

      @Override
      protected boolean advance() {
        if (stopped || !it.hasNext()) return false;
        E e = it.next();
        if (!condition.value(e)) {
          stopped = true;
          return false;
        }
        setNext(e);
        return true;
      }
    });
  }

  public final @NotNull JBIterable<E> skipWhile(@NotNull Condition<? super E> condition) {
    JBIterable<E> self = this;
    return of(() -> new LookAheadIterator<E>() {
      final Iterator<E> it = self.iterator();
      boolean skipping = true;

      @Override
      protected boolean advance() {
        while (it.hasNext()) {
          E e = it.next();
          if (skipping && condition.value(e)) continue;
          skipping = false;
          setNext(e);
          return true;
        }
        return false;
      }
    });
  }

  public final @NotNull JBIterable<E> sort(@NotNull Comparator<? super E> comparator) {
    JBIterable<E> self = this;
    return of(() -> {
      List<E> list = self.toList();
      list.sort(comparator);
      return list.iterator();
    });
  }

  public final @NotNull JBIterable<String> join(@NotNull String separator) {
    JBIterable<E> self = this;
    return of(() -> {
      List<String> result = new ArrayList<>();
      for (E e : self) {
        if (!result.isEmpty()) result.add(separator);
        result.add(String.valueOf(e));
      }
      return result.iterator();
    });
  }

  // ---- terminal operations

  public final <T> T reduce(T first, @NotNull BiFunction<? super T, ? super E, ? extends T> function) {
    T result = first;
    for (E e : this) result = function.apply(result, e);
    return result;
  }

  public final @Nullable E first() {
    Iterator<E> it = iterator();
    return it.hasNext() ? it.next() : null;
  }

  public final @Nullable E last() {
    E result = null;
    for (E e : this) result = e;
    return result;
  }

  public final @Nullable E get(int index) {
    return skip(index).first();
  }

  public final @Nullable E find(@NotNull Condition<? super E> condition) {
    return filter(condition).first();
  }

  public final int indexOf(@NotNull Condition<? super E> condition) {
    int i = 0;
    for (E e : this) {
      if (condition.value(e)) return i;
      i++;
    }
    return -1;
  }

  public final boolean contains(@Nullable Object element) {
    for (E e : this) {
      if (e == null ? element == null : e.equals(element)) return true;
    }
    return false;
  }

  public final boolean isEmpty() {
    return !iterator().hasNext();
  }

  public final boolean isNotEmpty() {
    return iterator().hasNext();
  }

  public final int size() {
    int size = 0;
    for (Iterator<E> it = iterator(); it.hasNext(); it.next()) size++;
    return size;
  }

  /**
   * Here the list can be changed, and sort relies on that; the platform's JBIterable returns an
   * unmodifiable list instead.
   */
  public final @NotNull List<E> toList() {
    List<E> result = new ArrayList<>();
    for (E e : this) result.add(e);
    return result;
  }

  /**
   * Here the set can be changed; the platform's JBIterable wraps its LinkedHashSet as an
   * unmodifiable set.
   */
  public final @NotNull Set<E> toSet() {
    Set<E> result = new LinkedHashSet<>();
    for (E e : this) result.add(e);
    return result;
  }

  public final <K, V> @NotNull Map<K, V> toMap(@NotNull Function<? super E, ? extends K> keyFunction,
                                               @NotNull Function<? super E, ? extends V> valueFunction) {
    Map<K, V> result = new HashMap<>();
    for (E e : this) result.put(keyFunction.fun(e), valueFunction.fun(e));
    return result;
  }

  @SuppressWarnings("unchecked")
  public final <T extends Iterator<E>> @NotNull T typedIterator() {
    return (T)iterator();
  }

  @Override
  public String toString() {
    return toList().toString();
  }

  /** Iterator that computes its next element on demand. */
  private abstract static class LookAheadIterator<T> implements Iterator<T> {
    private T myNext;
    private int myState; // 0 unknown, 1 ready, 2 done

    protected abstract boolean advance();

    protected final void setNext(T next) {
      myNext = next;
    }

    @Override
    public final boolean hasNext() {
      if (myState == 0) myState = advance() ? 1 : 2;
      return myState == 1;
    }

    @Override
    public final T next() {
      if (!hasNext()) throw new NoSuchElementException();
      myState = 0;
      T result = myNext;
      myNext = null;
      return result;
    }
  }
}
