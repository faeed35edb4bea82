// Stand-in for the host: OrderedSet, a list that keeps insertion order and drops duplicates.
package com.intellij.util.containers;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrderedSet<T> extends AbstractList<T> implements Set<T> {
  private final List<T> myElements = new ArrayList<>();
  private final Set<T> mySet = new HashSet<>();

  public OrderedSet() {
  }

  @Override
  public boolean add(T t) {
    if (!mySet.add(t)) return false;
    myElements.add(t);
    return true;
  }

  @Override
  public void add(int index, T t) {
    if (mySet.add(t)) myElements.add(index, t);
  }

  @Override
  public T remove(int index) {
    T t = myElements.remove(index);
    mySet.remove(t);
    return t;
  }

  @Override
  public boolean remove(Object o) {
    if (!mySet.remove(o)) return false;
    myElements.remove(o);
    return true;
  }

  @Override
  public boolean contains(Object o) {
    return mySet.contains(o);
  }

  @Override
  public T get(int index) {
    return myElements.get(index);
  }

  @Override
  public int size() {
    return myElements.size();
  }

  @Override
  public void clear() {
    myElements.clear();
    mySet.clear();
  }

  @Override
  public java.util.Spliterator<T> spliterator() {
    return myElements.spliterator();
  }
}
