/*
 * Names the two halves of a pair: a root directory and the vgo module found for it, which may be
 * null.
 */
package com.selradex.vgo;

import com.selradex.vgo.project.VgoModule;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoRootToModule extends Pair<@NotNull VirtualFile, @Nullable VgoModule> {
  public VgoRootToModule(@NotNull VirtualFile root, @Nullable VgoModule module) {
    super(root, module);
  }

  @NotNull
  public VirtualFile getRoot() {
    return getFirst();
  }

  @Nullable
  public VgoModule getModule() {
    return getSecond();
  }
}
