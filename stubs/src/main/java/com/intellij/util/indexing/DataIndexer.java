// Stand-in for the host: maps one input (a file's content) to the keys and values it adds to an index.
package com.intellij.util.indexing;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface DataIndexer<Key, Value, Data> {
  @NotNull
  Map<Key, Value> map(@NotNull Data inputData);
}
