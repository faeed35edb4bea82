// Stand-in for the host: ObjectIntHashMap, a map from objects to ints; get gives -1 for a missing key.
package com.intellij.util.containers;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

public class ObjectIntHashMap<K> {
  private final Object2IntOpenHashMap<K> myMap = new Object2IntOpenHashMap<>();

  public ObjectIntHashMap() {
    myMap.defaultReturnValue(-1);
  }

  public int put(K key, int value) {
    return myMap.put(key, value);
  }

  public int get(K key) {
    return myMap.getInt(key);
  }

  public boolean containsKey(K key) {
    return myMap.containsKey(key);
  }

  public boolean isEmpty() {
    return myMap.isEmpty();
  }

  public int size() {
    return myMap.size();
  }
}
