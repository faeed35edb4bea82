// Stand-in for the host: PromiseManager, loads a value of an object once and keeps its promise in
// the object's own volatile Promise field.
package org.jetbrains.concurrency;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Field;

public abstract class PromiseManager<T, V> {
  private final Field myField;

  protected PromiseManager(@NotNull Class<T> ownerClass) {
    Field found = null;
    for (Field field : ownerClass.getDeclaredFields()) {
      if (Promise.class.isAssignableFrom(field.getType())) {
        found = field;
        break;
      }
    }
    if (found == null) throw new IllegalArgumentException(ownerClass + " has no Promise field");
    found.setAccessible(true);
    myField = found;
  }

  public abstract @NotNull Promise<V> load(@NotNull T owner);

  /** The kept promise, or a new load if there is none or the kept one failed. */
  public @NotNull Promise<V> get(@NotNull T owner) {
    synchronized (owner) {
      try {
        @SuppressWarnings("unchecked") Promise<V> promise = (Promise<V>)myField.get(owner);
        if (promise == null || promise.getState() == Promise.State.REJECTED) {
          promise = load(owner);
          myField.set(owner, promise);
        }
        return promise;
      }
      catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
