// Stand-in for the host: an immutable set of key-value pairs carried along while resolving.
package com.intellij.psi;

import com.intellij.openapi.util.Key;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResolveState {
  private static final ResolveState INITIAL = new ResolveState(Collections.emptyMap());

  private final Map<Key<?>, Object> myValues;

  private ResolveState(@NotNull Map<Key<?>, Object> values) {
    myValues = values;
  }

  @NotNull
  public static ResolveState initial() {
    return INITIAL;
  }

  /** A new state with the value set (or removed, for null); this one is left as it is. */
  @NotNull
  public <T> ResolveState put(@NotNull Key<T> key, @Nullable T value) {
    Map<Key<?>, Object> values = new HashMap<>(myValues);
    if (value == null) values.remove(key);
    else values.put(key, value);
    return new ResolveState(values);
  }

  /** A new state with the other state's values added over this one's. */
  @NotNull
  public ResolveState putAll(@Nullable ResolveState other) {
    if (other == null || other.myValues.isEmpty()) return this;
    Map<Key<?>, Object> values = new HashMap<>(myValues);
    values.putAll(other.myValues);
    return new ResolveState(values);
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public <T> T get(@NotNull Key<T> key) {
    return (T)myValues.get(key);
  }

  @Override
  public String toString() {
    return "ResolveState" + myValues;
  }
}
