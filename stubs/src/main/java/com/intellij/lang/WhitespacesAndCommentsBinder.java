// Stand-in for the host: decides which whitespace and comment tokens at a marker's edge fall inside it.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface WhitespacesAndCommentsBinder {
  /** Gives the text of the i-th token of the list. */
  interface TokenTextGetter {
    @NotNull
    CharSequence get(int i);
  }

  /**
   * For a start edge the tokens are those just before the marker's first token; for an end edge those
   * just after its last one. Returns the index in the list where the edge goes: tokens before it are
   * left of the edge.
   */
  int getEdgePosition(@NotNull List<? extends IElementType> tokens, boolean atStreamEdge, @NotNull TokenTextGetter getter);
}
