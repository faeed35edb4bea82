// Stand-in for the host: SmartHashSet, a hash set meant for few elements (here a plain HashSet).
package com.intellij.util.containers;

import java.util.Collection;
import java.util.HashSet;

public class SmartHashSet<T> extends HashSet<T> {
  public SmartHashSet() {
  }

  public SmartHashSet(Collection<? extends T> elements) {
    super(elements);
  }
}
