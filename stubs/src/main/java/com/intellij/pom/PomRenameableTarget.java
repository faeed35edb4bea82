// Stand-in for the host: a named target that can be renamed.
package com.intellij.pom;

import org.jetbrains.annotations.NotNull;

public interface PomRenameableTarget<T> extends PomNamedTarget {
  boolean isWritable();

  T setName(@NotNull String newName);
}
