// Stand-in for the host: describes one file-based index (name, indexer, which files it reads).
package com.intellij.util.indexing;

import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.KeyDescriptor;

import org.jetbrains.annotations.NotNull;

public abstract class FileBasedIndexExtension<K, V> {
  @NotNull
  public abstract ID<K, V> getName();

  @NotNull
  public abstract DataIndexer<K, V, FileContent> getIndexer();

  @NotNull
  public abstract KeyDescriptor<K> getKeyDescriptor();

  @NotNull
  public abstract DataExternalizer<V> getValueExternalizer();

  public abstract int getVersion();

  @NotNull
  public abstract FileBasedIndex.InputFilter getInputFilter();

  public abstract boolean dependsOnFileContent();

  public boolean indexDirectories() {
    return false;
  }
}
