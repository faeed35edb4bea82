// Stand-in for the host: MultiMap, a map from a key to a collection of values.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class MultiMap<K, V> {
  private final Map<K, Collection<V>> myMap;
  private final Supplier<? extends Collection<V>> myCollectionFactory;

  public MultiMap() {
    this(new HashMap<>(), ArrayList::new);
  }

  private MultiMap(Map<K, Collection<V>> map, Supplier<? extends Collection<V>> collectionFactory) {
    myMap = map;
    myCollectionFactory = collectionFactory;
  }

  public static <K, V> @NotNull MultiMap<K, V> create() {
    return new MultiMap<>();
  }

  public static <K, V> @NotNull MultiMap<K, V> createSet() {
    return new MultiMap<>(new HashMap<>(), HashSet::new);
  }

  public static <K, V> @NotNull MultiMap<K, V> createLinkedSet() {
    return new MultiMap<>(new LinkedHashMap<>(), LinkedHashSet::new);
  }

  public static <K, V> @NotNull MultiMap<K, V> createLinked() {
    return new MultiMap<>(new LinkedHashMap<>(), ArrayList::new);
  }

  public static <K, V> @NotNull MultiMap<K, V> empty() {
    return new MultiMap<>(Collections.emptyMap(), ArrayList::new);
  }

  public void putValue(K key, V value) {
    myMap.computeIfAbsent(key, k -> myCollectionFactory.get()).add(value);
  }

  public void putValues(K key, @NotNull Collection<? extends V> values) {
    myMap.computeIfAbsent(key, k -> myCollectionFactory.get()).addAll(values);
  }

  public void putAllValues(@NotNull MultiMap<? extends K, ? extends V> other) {
    for (Map.Entry<? extends K, ? extends Collection<? extends V>> entry : other.entrySet()) {
      putValues(entry.getKey(), entry.getValue());
    }
  }

  public @NotNull Collection<V> get(K key) {
    Collection<V> collection = myMap.get(key);
    return collection != null ? collection : Collections.emptyList();
  }

  public boolean containsKey(K key) {
    return myMap.containsKey(key);
  }

  public boolean isEmpty() {
    for (Collection<V> collection : myMap.values()) {
      if (!collection.isEmpty()) return false;
    }
    return true;
  }

  public int size() {
    return myMap.size();
  }

  public @NotNull Set<K> keySet() {
    return myMap.keySet();
  }

  /**
   * Builds a new list by copying every value collection in key order, so later puts or clears
   * don't show in it; the real MultiMap returns a live view over the stored collections instead.
   */
  public @NotNull Collection<V> values() {
    Collection<V> result = new ArrayList<>();
    for (Collection<V> collection : myMap.values()) result.addAll(collection);
    return result;
  }

  public @NotNull Set<Map.Entry<K, Collection<V>>> entrySet() {
    return myMap.entrySet();
  }

  public void clear() {
    myMap.clear();
  }

  @Override
  public String toString() {
    return myMap.toString();
  }
}
