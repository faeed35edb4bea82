// Stand-in for the host: a set of files or PSI elements that a search looks in.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public abstract class SearchScope {
  public abstract boolean contains(@NotNull VirtualFile file);

  @NotNull
  public abstract SearchScope union(@NotNull SearchScope scope);

  @NotNull
  public abstract SearchScope intersectWith(@NotNull SearchScope scope);
}
