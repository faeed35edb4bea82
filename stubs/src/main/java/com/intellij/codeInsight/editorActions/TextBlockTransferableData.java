// Stand-in for the host: data put on the clipboard with copied text, tied to offsets in it.
package com.intellij.codeInsight.editorActions;

import java.awt.datatransfer.DataFlavor;

public interface TextBlockTransferableData {
  DataFlavor getFlavor();

  int getOffsetCount();

  /** Writes the offsets into the array from index on; returns the next free index. */
  int getOffsets(int[] offsets, int index);

  /** Reads the offsets from the array at index on; returns the next index. */
  int setOffsets(int[] offsets, int index);
}
