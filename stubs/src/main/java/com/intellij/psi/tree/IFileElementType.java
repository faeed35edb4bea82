// Stand-in for the host: the type of a file's root node.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IFileElementType extends ILazyParseableElementType {
  public IFileElementType(@Nullable Language language) {
    this("FILE", language);
  }

  public IFileElementType(@NonNls @NotNull String debugName, @Nullable Language language) {
    super(debugName, language);
  }
}
