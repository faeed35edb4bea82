// Stand-in for the host: ProcessingContext, a key/value map shared along one pattern-matching run.
package com.intellij.util;

import java.util.HashMap;
import java.util.Map;

public class ProcessingContext {
  private final Map<Object, Object> myMap = new HashMap<>();

  public ProcessingContext() {
  }

  @SuppressWarnings("unchecked")
  public <T> T get(Object key) {
    return (T)myMap.get(key);
  }
}
