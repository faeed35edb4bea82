// Stand-in for the host: the root type of a code fragment, which parses its text in its own way.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IFileElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ICodeFragmentElementType extends IFileElementType {
  public ICodeFragmentElementType(@NonNls @NotNull String debugName, @Nullable Language language) {
    super(debugName, language);
  }
}
