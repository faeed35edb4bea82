// Stand-in for the host: RangeMarker, a range of a document that follows the edits around it.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.Segment;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;

public interface RangeMarker extends UserDataHolder, Segment {
  @NotNull Document getDocument();

  boolean isValid();

  default @NotNull TextRange getTextRange() {
    return new TextRange(getStartOffset(), getEndOffset());
  }

  /** Whether text inserted at the end offset joins the range. */
  void setGreedyToRight(boolean greedy);

  void dispose();
}
