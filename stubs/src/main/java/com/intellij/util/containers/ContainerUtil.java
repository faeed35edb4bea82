// Stand-in for the host: ContainerUtil, static helpers over collections and arrays.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.util.Function;
import com.intellij.util.Processor;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContainerUtil {
  private ContainerUtil() {
  }

  // ---- single items

  public static <T> @Nullable T getFirstItem(@Nullable Iterable<? extends T> items) {
    return getFirstItem(items, null);
  }

  public static <T> T getFirstItem(@Nullable Iterable<? extends T> items, @Nullable T defaultItem) {
    if (items == null) return defaultItem;
    Iterator<? extends T> iterator = items.iterator();
    return iterator.hasNext() ? iterator.next() : defaultItem;
  }

  public static <T> @NotNull List<T> getFirstItems(@NotNull List<T> items, int maxItems) {
    return items.subList(0, Math.min(maxItems, items.size()));
  }

  public static <T> @Nullable T getLastItem(@Nullable List<? extends T> list) {
    return getLastItem(list, null);
  }

  public static <T> T getLastItem(@Nullable List<? extends T> list, @Nullable T defaultItem) {
    return list == null || list.isEmpty() ? defaultItem : list.get(list.size() - 1);
  }

  public static <T> @Nullable T getOnlyItem(@Nullable Collection<? extends T> items) {
    return getOnlyItem(items, null);
  }

  public static <T> T getOnlyItem(@Nullable Collection<? extends T> items, @Nullable T defaultItem) {
    return items == null || items.size() != 1 ? defaultItem : items.iterator().next();
  }

  public static <T> T getOrElse(@NotNull List<? extends T> list, int index, T defaultValue) {
    return index >= 0 && index < list.size() ? list.get(index) : defaultValue;
  }

  public static <K, V> @NotNull V getOrCreate(@NotNull Map<K, V> map, K key, @NotNull Supplier<? extends V> factory) {
    V value = map.get(key);
    if (value == null) {
      value = factory.get();
      map.put(key, value);
    }
    return value;
  }

  // ---- searching

  /** The first item equal to the given one. */
  public static <T> @Nullable T find(@NotNull Iterable<? extends T> items, @NotNull T equalTo) {
    for (T item : items) {
      if (equalTo.equals(item)) return item;
    }
    return null;
  }

  public static <T> @Nullable T find(@NotNull Iterable<? extends T> items, @NotNull Condition<? super T> condition) {
    for (T item : items) {
      if (condition.value(item)) return item;
    }
    return null;
  }

  public static <T> @Nullable T find(T @NotNull [] items, @NotNull Condition<? super T> condition) {
    return find(Arrays.asList(items), condition);
  }

  public static <T, U extends T> @Nullable U findInstance(@NotNull Iterable<? extends T> items, @NotNull Class<? extends U> aClass) {
    for (T item : items) {
      if (aClass.isInstance(item)) return aClass.cast(item);
    }
    return null;
  }

  public static <T> int indexOf(@NotNull List<? extends T> list, @NotNull Condition<? super T> condition) {
    for (int i = 0; i < list.size(); i++) {
      if (condition.value(list.get(i))) return i;
    }
    return -1;
  }

  public static <T> int lastIndexOf(@NotNull List<? extends T> list, @NotNull Condition<? super T> condition) {
    for (int i = list.size() - 1; i >= 0; i--) {
      if (condition.value(list.get(i))) return i;
    }
    return -1;
  }

  public static <T> boolean exists(@NotNull Iterable<? extends T> items, @NotNull Condition<? super T> condition) {
    for (T item : items) {
      if (condition.value(item)) return true;
    }
    return false;
  }

  public static <T> boolean exists(T @NotNull [] items, @NotNull Condition<? super T> condition) {
    return exists(Arrays.asList(items), condition);
  }

  public static <T> boolean or(@NotNull Iterable<? extends T> items, @NotNull Condition<? super T> condition) {
    return exists(items, condition);
  }

  public static <T> boolean or(T @NotNull [] items, @NotNull Condition<? super T> condition) {
    return exists(items, condition);
  }

  public static <T> boolean and(@NotNull Iterable<? extends T> items, @NotNull Condition<? super T> condition) {
    for (T item : items) {
      if (!condition.value(item)) return false;
    }
    return true;
  }

  public static <T> boolean and(T @NotNull [] items, @NotNull Condition<? super T> condition) {
    return and(Arrays.asList(items), condition);
  }

  public static <T> boolean all(@NotNull Iterable<? extends T> items, @NotNull Condition<? super T> condition) {
    return and(items, condition);
  }

  public static <T> boolean all(T @NotNull [] items, @NotNull Condition<? super T> condition) {
    return and(items, condition);
  }

  public static <T> int count(@NotNull Iterable<? extends T> items, @NotNull Condition<? super T> condition) {
    int count = 0;
    for (T item : items) {
      if (condition.value(item)) count++;
    }
    return count;
  }

  public static <T> boolean process(@NotNull Iterable<? extends T> items, @NotNull Processor<? super T> processor) {
    for (T item : items) {
      if (!processor.process(item)) return false;
    }
    return true;
  }

  // ---- mapping and filtering

  public static <T, V> @NotNull List<V> map(@NotNull Iterable<? extends T> items, @NotNull Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T item : items) result.add(mapping.fun(item));
    return result;
  }

  public static <T, V> @NotNull List<V> map(T @NotNull [] items, @NotNull Function<? super T, ? extends V> mapping) {
    return map(Arrays.asList(items), mapping);
  }

  public static <T, V> @NotNull List<V> mapNotNull(@NotNull Iterable<? extends T> items, @NotNull Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T item : items) {
      V value = mapping.fun(item);
      if (value != null) result.add(value);
    }
    return result;
  }

  public static <T, V> @NotNull List<V> mapNotNull(T @NotNull [] items, @NotNull Function<? super T, ? extends V> mapping) {
    return mapNotNull(Arrays.asList(items), mapping);
  }

  public static <T, V> @NotNull List<V> map2List(@NotNull Collection<? extends T> items, @NotNull Function<? super T, ? extends V> mapping) {
    return map(items, mapping);
  }

  public static <K, V> @NotNull List<Pair<K, V>> map2List(@NotNull Map<? extends K, ? extends V> map) {
    List<Pair<K, V>> result = new ArrayList<>();
    for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) result.add(Pair.create(entry.getKey(), entry.getValue()));
    return result;
  }

  public static <T, V> @NotNull Set<V> map2Set(@NotNull Collection<? extends T> items, @NotNull Function<? super T, ? extends V> mapping) {
    Set<V> result = new HashSet<>();
    for (T item : items) result.add(mapping.fun(item));
    return result;
  }

  public static <T, V> @NotNull Set<V> map2LinkedSet(@NotNull Collection<? extends T> items, @NotNull Function<? super T, ? extends V> mapping) {
    Set<V> result = new LinkedHashSet<>();
    for (T item : items) result.add(mapping.fun(item));
    return result;
  }

  public static <T, V> @NotNull Set<V> map2SetNotNull(@NotNull Collection<? extends T> items, @NotNull Function<? super T, ? extends V> mapping) {
    Set<V> result = new HashSet<>();
    for (T item : items) {
      V value = mapping.fun(item);
      if (value != null) result.add(value);
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  public static <T, V> V @NotNull [] map2Array(@NotNull Collection<? extends T> items, @NotNull Class<V> aClass,
                                              @NotNull Function<? super T, ? extends V> mapping) {
    V[] result = (V[])Array.newInstance(aClass, items.size());
    int i = 0;
    for (T item : items) result[i++] = mapping.fun(item);
    return result;
  }

  public static <T, K, V> @NotNull Map<K, V> map2Map(@NotNull Collection<? extends T> items,
                                                    @NotNull Function<? super T, ? extends Pair<? extends K, ? extends V>> mapping) {
    Map<K, V> result = new HashMap<>();
    for (T item : items) {
      Pair<? extends K, ? extends V> pair = mapping.fun(item);
      result.put(pair.first, pair.second);
    }
    return result;
  }

  public static <T, K, V> @NotNull Map<K, V> map2MapNotNull(@NotNull Collection<? extends T> items,
                                                           @NotNull Function<? super T, ? extends Pair<? extends K, ? extends V>> mapping) {
    Map<K, V> result = new HashMap<>();
    for (T item : items) {
      Pair<? extends K, ? extends V> pair = mapping.fun(item);
      if (pair != null) result.put(pair.first, pair.second);
    }
    return result;
  }

  public static <T, V> @NotNull List<V> flatMap(@NotNull Iterable<? extends T> items, @NotNull Function<? super T, ? extends List<? extends V>> mapping) {
    List<V> result = new ArrayList<>();
    for (T item : items) result.addAll(mapping.fun(item));
    return result;
  }

  public static <K, V> @NotNull MultiMap<K, V> groupBy(@NotNull Iterable<? extends V> items, @NotNull Function<? super V, ? extends K> keyFunction) {
    MultiMap<K, V> result = MultiMap.createLinked();
    for (V item : items) result.putValue(keyFunction.fun(item), item);
    return result;
  }

  public static <T> @NotNull List<T> filter(@NotNull Iterable<? extends T> items, @NotNull Condition<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T item : items) {
      if (condition.value(item)) result.add(item);
    }
    return result;
  }

  public static <K, V> @NotNull Map<K, V> filter(@NotNull Map<K, ? extends V> map, @NotNull Condition<? super K> keyCondition) {
    Map<K, V> result = new HashMap<>();
    for (Map.Entry<K, ? extends V> entry : map.entrySet()) {
      if (keyCondition.value(entry.getKey())) result.put(entry.getKey(), entry.getValue());
    }
    return result;
  }

  public static <T> @NotNull List<T> filter(T @NotNull [] items, @NotNull Condition<? super T> condition) {
    return filter(Arrays.asList(items), condition);
  }

  public static <T> @NotNull List<T> skipNulls(@NotNull Collection<? extends T> items) {
    List<T> result = new ArrayList<>();
    for (T item : items) {
      if (item != null) result.add(item);
    }
    return result;
  }

  // ---- combining

  public static <T> @NotNull List<T> concat(@NotNull List<? extends T> first, @NotNull List<? extends T> second) {
    List<T> result = new ArrayList<>(first.size() + second.size());
    result.addAll(first);
    result.addAll(second);
    return result;
  }

  /**
   * Copies every element into a new list at call time, unlike the platform method, which returns a
   * lazy view that reads its inputs only when iterated and so sees later changes to them.
   */
  @SafeVarargs
  public static <T> @NotNull Iterable<T> concat(@NotNull Iterable<? extends T> @NotNull ... iterables) {
    List<T> result = new ArrayList<>();
    for (Iterable<? extends T> iterable : iterables) {
      for (T item : iterable) result.add(item);
    }
    return result;
  }

  public static <T> @NotNull List<T> concat(@NotNull Iterable<? extends Collection<? extends T>> lists) {
    List<T> result = new ArrayList<>();
    for (Collection<? extends T> list : lists) result.addAll(list);
    return result;
  }

  @SafeVarargs
  public static <T> @NotNull List<T> append(@NotNull List<? extends T> list, T @NotNull ... values) {
    List<T> result = new ArrayList<>(list);
    result.addAll(Arrays.asList(values));
    return result;
  }

  @SafeVarargs
  public static <T> @NotNull List<T> prepend(@NotNull List<? extends T> list, T @NotNull ... first) {
    List<T> result = new ArrayList<>(Arrays.asList(first));
    result.addAll(list);
    return result;
  }

  public static <T> @NotNull Set<T> union(@NotNull Collection<? extends T> first, @NotNull Collection<? extends T> second) {
    Set<T> result = new HashSet<>(first);
    result.addAll(second);
    return result;
  }

  public static <T> @NotNull Collection<T> intersection(@NotNull Collection<? extends T> first, @NotNull Collection<? extends T> second) {
    List<T> result = new ArrayList<>();
    for (T item : first) {
      if (second.contains(item)) result.add(item);
    }
    return result;
  }

  public static <T> @NotNull Collection<T> subtract(@NotNull Collection<? extends T> from, @NotNull Collection<?> what) {
    Set<T> result = new LinkedHashSet<>(from);
    result.removeAll(what);
    return result;
  }

  public static <A, B> @NotNull List<Pair<A, B>> zip(@NotNull Iterable<? extends A> first, @NotNull Iterable<? extends B> second) {
    List<Pair<A, B>> result = new ArrayList<>();
    Iterator<? extends A> i1 = first.iterator();
    Iterator<? extends B> i2 = second.iterator();
    while (i1.hasNext() && i2.hasNext()) result.add(Pair.create(i1.next(), i2.next()));
    return result;
  }

  // ---- ordering

  public static <T> @NotNull List<T> subList(@NotNull List<T> list, int from) {
    return list.subList(from, list.size());
  }

  public static <T> @NotNull List<T> reverse(@NotNull List<? extends T> list) {
    List<T> result = new ArrayList<>(list);
    Collections.reverse(result);
    return result;
  }

  public static <T> @NotNull List<T> sorted(@NotNull Collection<? extends T> items, @NotNull Comparator<? super T> comparator) {
    List<T> result = new ArrayList<>(items);
    result.sort(comparator);
    return result;
  }

  public static <T extends Comparable<? super T>> @NotNull List<T> sorted(@NotNull Collection<? extends T> items) {
    List<T> result = new ArrayList<>(items);
    Collections.sort(result);
    return result;
  }

  public static <T> void sort(@NotNull List<T> list, @NotNull Comparator<? super T> comparator) {
    list.sort(comparator);
  }

  // ---- adding

  public static <T> void addIfNotNull(@NotNull Collection<? super T> result, @Nullable T element) {
    if (element != null) result.add(element);
  }

  @SafeVarargs
  public static <T, C extends Collection<? super T>> @NotNull C addAllNotNull(@NotNull C collection, T @NotNull ... elements) {
    for (T element : elements) {
      if (element != null) collection.add(element);
    }
    return collection;
  }

  @SafeVarargs
  public static <T, C extends Collection<? super T>> @NotNull C addAll(@NotNull C collection, T @NotNull ... elements) {
    Collections.addAll(collection, elements);
    return collection;
  }

  public static <T, C extends Collection<? super T>> @NotNull C addAll(@NotNull C collection, @NotNull Iterable<? extends T> elements) {
    for (T element : elements) collection.add(element);
    return collection;
  }

  public static <T, C extends Collection<? super T>> @NotNull C addAll(@NotNull C collection, @NotNull Enumeration<? extends T> elements) {
    while (elements.hasMoreElements()) collection.add(elements.nextElement());
    return collection;
  }

  public static <K, V> void putIfNotNull(K key, @Nullable V value, @NotNull Map<? super K, ? super V> map) {
    if (value != null) map.put(key, value);
  }

  // ---- creating

  public static <T> @NotNull List<T> emptyList() {
    return Collections.emptyList();
  }

  public static <T> @NotNull List<T> createMaybeSingletonList(@Nullable T element) {
    return element == null ? Collections.emptyList() : Collections.singletonList(element);
  }

  public static <T> @NotNull Set<T> createMaybeSingletonSet(@Nullable T element) {
    return element == null ? Collections.emptySet() : Collections.singleton(element);
  }

  @SafeVarargs
  public static <T> @NotNull ArrayList<T> newArrayList(T @NotNull ... elements) {
    return new ArrayList<>(Arrays.asList(elements));
  }

  public static <T> @NotNull ArrayList<T> newArrayList(T @NotNull [] elements, int start, int end) {
    return new ArrayList<>(Arrays.asList(elements).subList(start, end));
  }

  @SafeVarargs
  public static <T> @NotNull HashSet<T> newHashSet(T @NotNull ... elements) {
    return new HashSet<>(Arrays.asList(elements));
  }

  public static <T> @NotNull HashSet<T> newHashSet(@NotNull Collection<? extends T> elements) {
    return new HashSet<>(elements);
  }

  @SafeVarargs
  public static <T> @NotNull Set<T> set(T @NotNull ... elements) {
    return new HashSet<>(Arrays.asList(elements));
  }

  @SafeVarargs
  public static <T> @NotNull Set<T> immutableSet(T @NotNull ... elements) {
    return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(elements)));
  }

  @SafeVarargs
  public static <T> @NotNull List<T> immutableList(T @NotNull ... elements) {
    return List.of(elements);
  }

  @SafeVarargs
  public static <K, V> @NotNull HashMap<K, V> newHashMap(@NotNull Pair<? extends K, ? extends V> first, Pair<? extends K, ? extends V> @NotNull ... entries) {
    HashMap<K, V> result = new HashMap<>();
    putPairs(result, first, entries);
    return result;
  }

  @SafeVarargs
  public static <K, V> @NotNull LinkedHashMap<K, V> newLinkedHashMap(@NotNull Pair<? extends K, ? extends V> first, Pair<? extends K, ? extends V> @NotNull ... entries) {
    LinkedHashMap<K, V> result = new LinkedHashMap<>();
    putPairs(result, first, entries);
    return result;
  }

  @SafeVarargs
  private static <K, V> void putPairs(Map<K, V> map, Pair<? extends K, ? extends V> first, Pair<? extends K, ? extends V>... entries) {
    map.put(first.first, first.second);
    for (Pair<? extends K, ? extends V> entry : entries) map.put(entry.first, entry.second);
  }

  public static @NotNull Map<String, String> stringMap(String @NotNull ... keysAndValues) {
    Map<String, String> result = new HashMap<>();
    for (int i = 0; i + 1 < keysAndValues.length; i += 2) result.put(keysAndValues[i], keysAndValues[i + 1]);
    return result;
  }

  public static <T> @NotNull List<T> createLockFreeCopyOnWriteList() {
    return new CopyOnWriteArrayList<>();
  }

  public static <T> @NotNull Set<T> newConcurrentSet() {
    return ConcurrentHashMap.newKeySet();
  }

  /** Keys are held weakly; values are held strongly here. */
  public static <K, V> @NotNull Map<K, V> createWeakKeyWeakValueMap() {
    return Collections.synchronizedMap(new WeakHashMap<>());
  }

  /**
   * Values are held strongly in this stub, so an entry stays until removed, unlike the platform
   * map, which holds values weakly and drops entries whose value has been collected.
   */
  public static <K, V> @NotNull ConcurrentMap<K, V> createConcurrentWeakValueMap() {
    return new ConcurrentHashMap<>();
  }

  // ---- views

  public static <T> @NotNull List<T> notNullize(@Nullable List<T> list) {
    return list == null ? Collections.emptyList() : list;
  }

  public static <T> @NotNull Set<T> notNullize(@Nullable Set<T> set) {
    return set == null ? Collections.emptySet() : set;
  }

  public static <T> @NotNull List<T> unmodifiableOrEmptyList(@Nullable List<? extends T> list) {
    return list == null || list.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(list);
  }

  public static <T> @NotNull Set<T> unmodifiableOrEmptySet(@Nullable Set<? extends T> set) {
    return set == null || set.isEmpty() ? Collections.emptySet() : Collections.unmodifiableSet(set);
  }

  public static <K, V> @NotNull Map<K, V> unmodifiableOrEmptyMap(@Nullable Map<? extends K, ? extends V> map) {
    return map == null || map.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(map);
  }

  public static boolean isEmpty(@Nullable Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

  public static @NotNull String toString(@NotNull Map<?, ?> map) {
    return map.toString();
  }
}
