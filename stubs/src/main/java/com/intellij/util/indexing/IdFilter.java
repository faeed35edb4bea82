// Stand-in for the host: limits an index lookup to some file ids.
package com.intellij.util.indexing;

public abstract class IdFilter {
  public abstract boolean containsFileId(int id);
}
