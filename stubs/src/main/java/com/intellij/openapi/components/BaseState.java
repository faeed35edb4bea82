// Stand-in for the host: BaseState, a state object whose properties are declared with delegates.
package com.intellij.openapi.components;

import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseState {
  /** A nullable string property, null at first. */
  protected @NotNull ReadWriteProperty<BaseState, String> string() {
    return new Value<>();
  }

  /** A nullable property of any type, null at first. */
  protected <T> @NotNull ReadWriteProperty<BaseState, T> property() {
    return new Value<>();
  }

  private static final class Value<T> implements ReadWriteProperty<BaseState, T> {
    private T myValue;

    @Override
    public @Nullable T getValue(BaseState thisRef, @NotNull KProperty<?> property) {
      return myValue;
    }

    @Override
    public void setValue(BaseState thisRef, @NotNull KProperty<?> property, @Nullable T value) {
      myValue = value;
    }
  }
}
