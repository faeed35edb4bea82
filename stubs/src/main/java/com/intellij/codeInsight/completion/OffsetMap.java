// Stand-in for the host: offsets in a document that follow its changes (kept as range markers).
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class OffsetMap {
  private final Document myDocument;
  private final Map<OffsetKey, RangeMarker> myMap = new HashMap<>();

  public OffsetMap(@NotNull Document document) {
    myDocument = document;
  }

  /** The current offset of the key, or -1 if it was never set or its text was removed. */
  public int getOffset(@NotNull OffsetKey key) {
    RangeMarker marker = myMap.get(key);
    if (marker == null || !marker.isValid()) return -1;
    return key.isMovableToRight() ? marker.getEndOffset() : marker.getStartOffset();
  }

  public void addOffset(@NotNull OffsetKey key, int offset) {
    RangeMarker old = myMap.get(key);
    if (old != null) old.dispose();
    RangeMarker marker = myDocument.createRangeMarker(offset, offset);
    marker.setGreedyToRight(key.isMovableToRight());
    myMap.put(key, marker);
  }

  public @NotNull Document getDocument() {
    return myDocument;
  }
}
