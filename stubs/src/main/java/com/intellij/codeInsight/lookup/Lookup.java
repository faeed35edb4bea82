// Stand-in for the host: a completion list open in an editor.
package com.intellij.codeInsight.lookup;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Lookup {
  /** The items listed, in order. */
  @NotNull List<LookupElement> getItems();

  /** The selected item. */
  @Nullable LookupElement getCurrentItem();
}
