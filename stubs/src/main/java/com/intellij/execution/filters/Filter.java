// Stand-in for the host: Filter, finds links and highlights in console lines.
package com.intellij.execution.filters;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.ArrayList;
import java.util.List;

/**
 * Result and ResultItem here only store their values and expose none of them, unlike the platform
 * classes, which have getters for them.
 */
public interface Filter {
  Filter[] EMPTY_ARRAY = new Filter[0];

  @Nullable Result applyFilter(@NotNull String line, int entireLength);

  class ResultItem {
    private final int myHighlightStartOffset;
    private final int myHighlightEndOffset;
    private final HyperlinkInfo myHyperlinkInfo;

    public ResultItem(int highlightStartOffset, int highlightEndOffset, @Nullable HyperlinkInfo hyperlinkInfo) {
      myHighlightStartOffset = highlightStartOffset;
      myHighlightEndOffset = highlightEndOffset;
      myHyperlinkInfo = hyperlinkInfo;
    }
  }

  class Result {
    private final List<ResultItem> myItems;

    public Result(@NotNull List<? extends ResultItem> items) {
      myItems = new ArrayList<>(items);
    }
  }
}
