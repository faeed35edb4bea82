// Stand-in for the host: Segment, a start and end offset in a text.
package com.intellij.openapi.util;

public interface Segment {
  int getStartOffset();

  int getEndOffset();
}
